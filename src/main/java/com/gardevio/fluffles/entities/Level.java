package com.gardevio.fluffles.entities;

/**
 * Level data. The constructor stores the arrays passed to it as they are.
 */
public class Level {
	// Atlases for all levels
	public String[] atlases;

	// Artificially made out of asset types
	// THIS IS THE DETAILS FILE
	// UNIVERSAL FOR ALL ASSETS
	public Tile[] tiles; // All rectangles in the 'asset_tiles' atlas
	public Rectangle[] rectangles;// Individual rectangles from atlases
	public Circle[] circles;// Individual circles from atlases
	public ToolDef[] tools;

	// Goals, objects, etc
	public GoalDef[] goals;
	public FluffleDef[] fluffles;

	// In 'seconds' aka throws
	// NOT ACTUAL SECONDS
	public int least_time;

	// Highest score you can get per level
	public int max_score;

	// TODO add things into the constructor list down here
	public Level() {
	};

	/**
	 * Parameter order puts max_score before least_time, the reverse of the field order, so check
	 * call sites when editing.
	 */
	public Level(String[] atlases, Tile[] tiles, Rectangle[] rectangles,
			Circle[] circles, ToolDef[] tools, GoalDef[] goals,
			FluffleDef[] fluffles, int max_score,
			int least_time) {
		this.atlases = atlases;
		this.tiles = tiles;
		this.rectangles = rectangles;
		this.circles = circles;
		this.tools = tools;
		this.goals = goals;
		this.fluffles = fluffles;

		this.least_time = least_time;
		this.max_score = max_score;
	}

	public String toString() {
		// Only max_score and least_time are printed; the arrays are left out.
		return "Level: max_score=" + max_score + ", least_time: " + least_time;
	}
}
