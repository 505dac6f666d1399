/*
 * A level object tagged type 5. Its clone copies angle, rotation speed and name, and gets the type
 * again from the constructor.
 */
package com.gardevio.fluffles.entities;

public class BlackHole extends BaseObject {

	public BlackHole() {
		super();
		type = 5;
	}

	public BlackHole(float x, float y, float width, float height) {
		super(x, y, width, height);
		type = 5;
	}

	public BlackHole clone() {
		BlackHole temp = new BlackHole(x, y, width, height);
		temp.angle = angle;
		temp.rot_speed = rot_speed;
		temp.name = name;
		return temp;
	}
}
