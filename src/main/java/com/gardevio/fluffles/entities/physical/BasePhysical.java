package com.gardevio.fluffles.entities.physical;

import com.gardevio.fluffles.entities.BaseObject;
import com.gardevio.fluffles.entities.Tile;
import com.gardevio.fluffles.entities.Vector2DInt;
import com.badlogic.gdx.Gdx;

/**
 * Physical object covered by a grid of tiles. Each cell's x holds the material and its y a tile
 * code, where -1 marks an empty cell.
 */
public class BasePhysical extends BaseObject
{
	public int physical_type;
	public int body_type;
	public int material;

	public static final int DYNAMIC = 1;
	public static final int STATIC = 0;

	public static final int RECTANGLE = 0;
	public static final int CIRCLE = 1;
	public static final int TRIANGLE = 2;

	public static final int DIRT = 0;
	public static final int RUBBER = 1;
	public static final int SLIME = 2;

	/**
	 * Static and shared by every instance. Set these to at least 1 before UpdateTiles, because
	 * they are cast to int and used as divisors.
	 */
	public static float TILE_WIDTH;
	public static float TILE_HEIGHT;

	public Vector2DInt[][] tiles; //used for displaying dirt or slime tiles



	public BasePhysical(){

	}
	public BasePhysical(int physical_type, float x, float y, float width, float height){
		super(x, y, width, height);
		this.physical_type = physical_type;
	}
	public BasePhysical(int physical_type, int body_type, float x, float y, float width, float height){
		super(x, y, width, height);
		this.physical_type = physical_type;
		this.body_type = body_type;
	}

	public void UpdateTiles(){ //used to add or remove tiles of the material
		if(tiles != null){
			// Keeps the previous grid's material when the grid is rebuilt.
			type = tiles[0][0].x; //set type to arbitrary material x index of the 2D-array.
		}

		Gdx.app.log("Fluffles", "TILE_WIDTH:" + TILE_WIDTH + "  TILE_HEIGHT:" + TILE_HEIGHT);

		Gdx.app.log("Fluffles", "width:" + width + " height:" + height);

		Gdx.app.log("Fluffles", "new tile size: " + (int)(width / TILE_WIDTH) + ", " + (int)(height / TILE_HEIGHT));
		
		// Integer division truncates. Example: width 120 with tile width 32 gives 3, and the
		// leftover 24 is more than 16, so the check below rounds up to 4.
		int num_x_tiles = (int)width / (int)TILE_WIDTH;
		int num_y_tiles = (int)height / (int)TILE_HEIGHT;

		
		//round up the tile count when the leftover is more than half a tile
		if(num_x_tiles * TILE_WIDTH < width && (num_x_tiles + 1) * TILE_WIDTH < width + TILE_WIDTH/2){
			num_x_tiles++;
		}
		if(num_y_tiles * TILE_HEIGHT < height && (num_y_tiles + 1) * TILE_HEIGHT < height + TILE_HEIGHT/2){
			num_y_tiles++;
		}
				
		// Both counts are at least 1, since tiles[0][0] is written right after.
		tiles = new Vector2DInt[Math.max(1, num_x_tiles)][Math.max(1, num_y_tiles)];
		
		//initialie array to all empty tiles;
		for(int x=0; x<tiles.length; x++){
			for(int y=0; y<tiles[0].length; y++){
				tiles[x][y] = new Vector2DInt(type, -1);
			}
		}

		//start adding extra tiles
		tiles[0][0] = new Vector2DInt(type, Tile.S);
		
		// Runs only once every cell holds a non-null tile and the seed at [0][0] is in place.
		for(int x=0; x<tiles.length; x++){
			for(int y=0; y<tiles[0].length; y++){
				Tile.DecideTile(x, y, true, tiles);
			}
		}
	}

	/**
	 * Needs a grid already built by UpdateTiles. Sets the material of every cell and the material
	 * field.
	 */
	public void ChangeTileType(int type){
		for(int x=0; x<tiles.length; x++){
			for(int y=0; y<tiles[0].length; y++){
				tiles[x][y].x = type; //set type to the type param
			}
		}
		material = type;

	}

	public void ChangeWidth(float new_width){
		// Width is truncated to a whole number before the grid is rebuilt.
		this.width = (int)new_width;
		UpdateTiles();
	}

	public void ChangeHeight(float new_height){
		this.height = new_height;
		UpdateTiles();
	}

}
