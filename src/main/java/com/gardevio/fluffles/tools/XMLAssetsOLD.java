/*
 * Declares an empty public class in the tools package, with no fields or methods.
 */
package com.gardevio.fluffles.tools;

public class XMLAssetsOLD {}
