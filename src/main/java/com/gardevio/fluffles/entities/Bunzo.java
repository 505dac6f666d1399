/*
 * A level object whose type tag is 3, set by both constructors.
 */
package com.gardevio.fluffles.entities;

public class Bunzo extends BaseObject {

	public Bunzo() {
		super();
		type = 3;
	}

	public Bunzo(float x, float y, float width, float height) {
		super(x, y, width, height);
		type = 3;
	}
}
