/*
 * Groups the levels of one world as a public LevelNew array.
 */
package com.gardevio.fluffles.entities;

public class WorldNew {
	public LevelNew[] Levels;
}
