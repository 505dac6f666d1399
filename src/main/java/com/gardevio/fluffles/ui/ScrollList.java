/*
 * Declares ScrollList with no fields or methods, so it holds no state.
 */
package com.gardevio.fluffles.ui;

public class ScrollList {
}
