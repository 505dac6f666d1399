package com.gardevio.fluffles.tools;

/**
 * Has no fields or methods of its own.
 */
public class JsonCustom {
}
