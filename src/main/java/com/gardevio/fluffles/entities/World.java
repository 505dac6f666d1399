/*
 * Groups the levels of one world as a public Level array.
 */
package com.gardevio.fluffles.entities;

public class World {
	public Level[] Levels;
}
