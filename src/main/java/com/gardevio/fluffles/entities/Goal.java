/*
 * A level object whose type tag is 2, set by both constructors.
 */
package com.gardevio.fluffles.entities;

public class Goal extends BaseObject {

	public Goal() {
		super();
		type = 2;
	}

	public Goal(float x, float y, float width, float height) {
		super(x, y, width, height);
		type = 2;
	}
}
