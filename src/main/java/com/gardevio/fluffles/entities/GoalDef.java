/*
 * A Circle under its own type, with no added fields or behaviour.
 */
package com.gardevio.fluffles.entities;

public class GoalDef extends Circle {

	public GoalDef(float x, float y, float radius, String texture, String desc, String atlas) {
		super(x, y, radius, texture, desc, atlas);
	}
}
