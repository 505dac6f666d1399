package com.gardevio.fluffles.entities;

/**
 * A tile cell: x is the tile group index into Game.TILEGROUPS, y the index into Tile.TILETYPES,
 * -1 for an empty cell. Cells are shared and written in place.
 */
public class Vector2DInt {
	public int x;
	public int y;

	public Vector2DInt() {
	}

	public Vector2DInt(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
