/*
 * Stores position, radius and the texture, desc and atlas strings exactly as passed, with no
 * scaling or checks in the constructor.
 */
package com.gardevio.fluffles.entities;

//Circle definition from a level file
public class Circle {
	public float x;
	public float y;
	public float radius;
	public String texture;
	public String desc;
	public String atlas;

	public Circle(float x, float y, float radius, String texture, String desc, String atlas) {
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.texture = texture;
		this.desc = desc;
		this.atlas = atlas;
	}
}
