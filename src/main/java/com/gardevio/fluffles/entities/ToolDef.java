/*
 * A Circle whose constructor passes all six arguments unchanged to Circle's constructor.
 */
package com.gardevio.fluffles.entities;

public class ToolDef extends Circle {
	
	public ToolDef(float x, float y, float radius, String texture, String desc, String atlas){
		super(x, y, radius, texture, desc, atlas);
	}
	
}
