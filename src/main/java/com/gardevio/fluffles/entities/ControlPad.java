/*
 * A level object whose type tag is 7, set by both constructors.
 */
package com.gardevio.fluffles.entities;

public class ControlPad extends BaseObject {

	public ControlPad() {
		super();
		type = 7;
	}

	public ControlPad(float x, float y, float width, float height) {
		super(x, y, width, height);
		type = 7;
	}
}
