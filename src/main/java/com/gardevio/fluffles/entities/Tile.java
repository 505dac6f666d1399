/*
 * Classifies one cell of a Vector2DInt grid into one of twenty shape codes, based on which of its
 * neighbours are occupied. A cell counts as occupied when its y is not -1, and the chosen code is
 * written back into that cell's y. DecideTile tries the TileIs predicates in a fixed order, keeps
 * the first match, and at top level repeats once for each occupied cell in the surrounding 3x3
 * block so their codes follow the change. The predicates read occupancy only, never a stored code,
 * and never count a cell outside the grid as occupied. The instance fields and constructors play
 * no part in this logic.
 */
package com.gardevio.fluffles.entities;

import com.gardevio.fluffles.tools.LOG;

public class Tile {
	/**
	 * Fixed at false, so none of the LOG.d calls in DecideTile run.
	 */
	public static final Boolean debug = false;
	
	/**
	 * Tile coordinates, set only by the three-argument constructor; the static shape logic never
	 * reads them.
	 */
	public int x_tile_pos;
	public int y_tile_pos;
	
	public float x;
	public float y;
	
	public int texture_num;
	public String atlas;
	
	public String desc;
	
	/**
	 * Shape codes that DecideTile writes into a cell's y. Each is non-negative, so writing one
	 * never makes an occupied cell read as empty (-1). Each value is also the index of its name in
	 * TILETYPES.
	 */
	public static int S=0;
	public static int WL=1;
	public static int WC=2;
	public static int WR=3;
	public static int TT=4;
	public static int TC=5;
	public static int TB=6;
	public static int TLS=7;
	public static int TCS=8;
	public static int TRS=9;
	public static int LCS=10;
	public static int CS=11;
	public static int RCS=12;
	public static int BLS=13;
	public static int BCS=14;
	public static int BRS=15;
	public static int TLH=16;
	public static int TRH=17;
	public static int BLH=18;
	public static int BRH=19;
	
	/**
	 * Same order as the codes above, so TILETYPES[code] gives the code's name, e.g. TILETYPES[TLH]
	 * is "TLH" at index 16.
	 */
	public static String[] TILETYPES = {"S","WL","WC","WR","TT","TC","TB","TLS","TCS","TRS","LCS","CS","RCS","BLS","BCS","BRS","TLH","TRH","BLH","BRH"};
	
	public Tile(){
		
	}

	/**
	 * Only the two tile coordinates are assigned here; the float position, atlas, texture_num and
	 * desc fields keep their defaults.
	 */
	public Tile(int x, int y, String texture) {
		x_tile_pos = x;
		y_tile_pos = y;
		
	}
	
	/**
	 * Preconditions: tile_array must be non-empty and rectangular (num_y is read from column 0),
	 * and (tile_x, tile_y) must lie inside it, or the array reads throw. Callers pass top_level
	 * true; the inner calls pass false, so the recursion goes one level deep. Nothing is returned:
	 * the result is the code left in tile_array[tile_x][tile_y].y.
	 */
	public static void DecideTile(int tile_x, int tile_y, Boolean top_level, Vector2DInt[][] tile_array){
		int num_x = tile_array.length;
		int num_y = tile_array[0].length;
		// Clips the 3x3 block around the tile to the grid, with lowest inclusive and highest
		// exclusive. For num_x 5 and tile_x 4, lowest_x is 3 and highest_x 6 is cut to 5, so x
		// runs 3..4; for tile_x 0, x runs 0..1.
		int lowest_x = tile_x -1;
		if(lowest_x < 0){
			lowest_x = 0;
		}
		// The test compares against num_x-1 but assigns num_x; when tile_x+2 equals num_x the
		// value is unchanged. Both branches amount to min(tile_x+2, num_x), the same as the y
		// bound below.
		int highest_x = tile_x +2;
		if(highest_x > num_x-1){
			highest_x = num_x;
		}
		int lowest_y = tile_y -1;
		if(lowest_y < 0){
			lowest_y = 0;
		}
		int highest_y = tile_y +2;
		if(highest_y > num_y){
			highest_y = num_y;
		}
		// Tests run from fewest to most neighbours, and the order matters. TLS, TRS, BLS and BRS
		// also accept some three-neighbour layouts and ignore the diagonal, so the H corner tests
		// and TCS, BCS, LCS and RCS must run before them. If no test matches, y keeps its old
		// value.
		if(TileIsS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = S;
			// Only the tile the caller named is logged; neighbours re-decided below log nothing.
			if(top_level){
				if(debug){LOG.d("Tile decided to be solid");}
			}
		}else if(TileIsWL(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = WL;
			if(top_level){
				if(debug){LOG.d("Tile Wide left");}
			}
		}else if(TileIsWC(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = WC;
			if(top_level){
				if(debug){LOG.d("Tile Wide center");}
			}
		}else if(TileIsWR(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = WR;
			if(top_level){
				if(debug){LOG.d("Tile Wide right");}
			}
		}else if(TileIsTT(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TT;
			if(top_level){
				if(debug){LOG.d("Tile tall top");}
			}
		}else if(TileIsTC(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TC;
			if(top_level){
				if(debug){LOG.d("Tile tall center");}
			}
		}else if(TileIsTB(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TB;
			if(top_level){
				if(debug){LOG.d("Tile tall bottom");}
			}
		}else if(TileIsBLH(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = BLH;
			if(top_level){
				if(debug){LOG.d("Tile bottom left");}
			}
		}else if(TileIsBRH(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = BRH;
			if(top_level){
				if(debug){LOG.d("Tile bottom right");}
			}
		}else if(TileIsTLH(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TLH;
			if(top_level){
				if(debug){LOG.d("Tile top left");}
			}
		}else if(TileIsTRH(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TRH;
			if(top_level){
				if(debug){LOG.d("Tile top right");}
			}
		}else if(TileIsTCS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TCS;
			if(top_level){
				if(debug){LOG.d("Tile top center solid");}
			}
		}else if(TileIsBCS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = BCS;
			if(top_level){
				if(debug){LOG.d("Tile bottom center solid");}
			}
		}else if(TileIsLCS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = LCS;
			if(top_level){
				if(debug){LOG.d("Tile left center solid");}
			}
		}else if(TileIsRCS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = RCS;
			if(top_level){
				if(debug){LOG.d("Tile right center solid");}
			}
		}else if(TileIsTLS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TLS;
			if(top_level){
				if(debug){LOG.d("Tile top left solid");}
			}
		}else if(TileIsTRS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = TRS;
			if(top_level){
				if(debug){LOG.d("Tile top right solid");}
			}
		}else if(TileIsBLS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = BLS;
			if(top_level){
				if(debug){LOG.d("Tile bottom left solid");}
			}
		}else if(TileIsBRS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = BRS;
			if(top_level){
				if(debug){LOG.d("Tile bottom right solid");}
			}
		}else if(TileIsCS(tile_x, tile_y, num_x, num_y, tile_array)){
			tile_array[tile_x][tile_y].y = CS;
			if(top_level){
				if(debug){LOG.d("Tile center solid");}
			}
		}
		
		// Re-decides every occupied cell in the clipped 3x3 block, diagonals included, because the
		// H corner tests read a diagonal cell. The predicates only check for -1 and every code is
		// non-negative, so the order in which neighbours are visited does not change their new
		// codes.
		if(top_level){
			for(int x = lowest_x; x < highest_x; x++)
			{
				for(int y = lowest_y; y < highest_y; y++)
				{
					// Skips the tile itself, whose code was set above.
					if(x != tile_x || y != tile_y)
					{
						// Empty cells are left alone; classifying one would write a code and make
						// it read as occupied.
						if(tile_array[x][y].y != -1){
							// Passing false stops this call from walking its own neighbours.
							DecideTile(x, y, false, tile_array);
						}
					}
				}
			}
		}
	}
	
	/**
	 * True when none of the four orthogonal neighbours is occupied. A neighbour outside the grid
	 * counts as empty and diagonals are ignored, so a tile touching others only at corners is
	 * still S.
	 */
	public static Boolean TileIsS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = true;
		// Each bounds check guards the array read inside it; tile_x-1 > -1 means tile_x is at
		// least 1.
		if(tile_x-1 > -1){
			if(tile_array[tile_x-1][tile_y].y != -1){
				answer = false;
			}
		}
		if(tile_x+1 < num_x){
			if(tile_array[tile_x+1][tile_y].y != -1){
				answer = false;
			}
		}
		if(tile_y-1 > -1){
			if(tile_array[tile_x][tile_y-1].y != -1){
				answer = false;
			}
		}
		if(tile_y+1 < num_y){
			if(tile_array[tile_x][tile_y+1].y != -1){
				answer = false;
			}
		}
		return answer;
	}
	
	/**
	 * Starts false; only the x+1 test can set it true, and each later test can only clear it, so
	 * the x+1 test must stay first. The result is true for an occupied x+1 with x-1, y-1 and y+1
	 * empty or outside.
	 */
	public static Boolean TileIsWL(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x+1 < num_x){
			if(tile_array[tile_x+1][tile_y].y != -1){
				answer = true;
			}
		}
		if(tile_x-1 > -1){
			if(tile_array[tile_x-1][tile_y].y != -1){
				answer = false;
			}
		}
		if(tile_y-1 > -1){
			if(tile_array[tile_x][tile_y-1].y != -1){
				answer = false;
			}
		}
		if(tile_y+1 < num_y){
			if(tile_array[tile_x][tile_y+1].y != -1){
				answer = false;
			}
		}
		return answer;
	}
	
	/**
	 * Mirror of TileIsWL: needs an occupied x-1, with x+1, y-1 and y+1 empty or outside.
	 */
	public static Boolean TileIsWR(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x-1 > -1){
			if(tile_array[tile_x-1][tile_y].y != -1){
				answer = true;
			}
		}
		if(tile_x+1 < num_x){
			if(tile_array[tile_x+1][tile_y].y != -1){
				answer = false;
			}
		}
		if(tile_y-1 > -1){
			if(tile_array[tile_x][tile_y-1].y != -1){
				answer = false;
			}
		}
		if(tile_y+1 < num_y){
			if(tile_array[tile_x][tile_y+1].y != -1){
				answer = false;
			}
		}
		return answer;
	}
	
	/**
	 * Needs x-1 and x+1 both inside the grid and occupied, with y-1 and y+1 empty or outside.
	 */
	public static Boolean TileIsWC(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x-1 > -1){
			if(tile_x+1 < num_x){
				if(tile_array[tile_x-1][tile_y].y != -1){
					if(tile_array[tile_x+1][tile_y].y != -1){
						answer = true;
					}
				}
			}
		}
		if(tile_y-1 > -1){
			if(tile_array[tile_x][tile_y-1].y != -1){
				answer = false;
			}
		}
		if(tile_y+1 < num_y){
			if(tile_array[tile_x][tile_y+1].y != -1){
				answer = false;
			}
		}
		return answer;
	}
	
	/**
	 * True when y-1 is occupied and x-1, x+1 and y+1 are empty or outside. The loop reaches those
	 * three cells by scanning the clipped 3x3 block and skipping the centre, the y-1 cell and the
	 * diagonals.
	 */
	public static Boolean TileIsTT(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		// Same clipped bounds as in DecideTile.
		int lowest_x = tile_x -1;
		if(lowest_x < 0){
			lowest_x = 0;
		}
		int highest_x = tile_x +2;
		if(highest_x > num_x-1){
			highest_x = num_x;
		}
		int lowest_y = tile_y -1;
		if(lowest_y < 0){
			lowest_y = 0;
		}
		int highest_y = tile_y +2;
		if(highest_y > num_y){
			highest_y = num_y;
		}
		if(tile_y-1 > -1){
			if(tile_array[tile_x][tile_y-1].y != -1){
				Boolean no_other_tiles = true;
				for(int x = lowest_x; x < highest_x; x++)
				{
					for(int y = lowest_y; y < highest_y; y++)
					{
						if(x != tile_x || y != tile_y)
						{
							if(!(x == tile_x && y == tile_y-1))
							{
								// Keeps only cells in the tile's row or column, which drops the
								// four diagonals.
								if(x == tile_x || y == tile_y)
								{
									if(tile_array[x][y].y != -1)
									{
										no_other_tiles = false;
									}
								}
							}
						}
					}
				}
				answer = no_other_tiles;
			}
		}
		return answer;
	}
	
	/**
	 * Needs y-1 and y+1 both inside the grid and occupied, with x-1 and x+1 empty or outside.
	 */
	public static Boolean TileIsTC(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_y-1 > -1){
			if(tile_y+1 < num_y){
				if(tile_array[tile_x][tile_y-1].y != -1){
					if(tile_array[tile_x][tile_y+1].y != -1){
						answer = true;
					}
				}
			}
		}
		if(tile_x-1 > -1){
			if(tile_array[tile_x-1][tile_y].y != -1){
				answer = false;
			}
		}
		if(tile_x+1 < num_x){
			if(tile_array[tile_x+1][tile_y].y != -1){
				answer = false;
			}
		}
		return answer;
	}
	
	/**
	 * Mirror of TileIsTT with y+1 as the one required neighbour, and x-1, x+1 and y-1 empty or
	 * outside.
	 */
	public static Boolean TileIsTB(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		int lowest_x = tile_x -1;
		if(lowest_x < 0){
			lowest_x = 0;
		}
		int highest_x = tile_x +2;
		if(highest_x > num_x-1){
			highest_x = num_x;
		}
		int lowest_y = tile_y -1;
		if(lowest_y < 0){
			lowest_y = 0;
		}
		int highest_y = tile_y +2;
		if(highest_y > num_y){
			highest_y = num_y;
		}
		if(tile_y+1 < num_y){
			if(tile_array[tile_x][tile_y+1].y != -1){
				Boolean no_other_tiles = true;
				for(int x = lowest_x; x < highest_x; x++)
				{
					for(int y = lowest_y; y < highest_y; y++)
					{
						if(x != tile_x || y != tile_y)
						{
							if(!(x == tile_x && y == tile_y+1))
							{
								if(x == tile_x || y == tile_y)
								{
									if(tile_array[x][y].y != -1)
									{
										no_other_tiles = false;
									}
								}
							}
						}
					}
				}
				answer = no_other_tiles;
			}
		}
		return answer;
	}
	
	/**
	 * True when x+1 and y+1 are occupied, the diagonal (x+1, y+1) between them is empty, and x-1
	 * and y-1 are empty or outside. Example at (2,2): (3,2) and (2,3) filled with (3,3), (1,2) and
	 * (2,1) empty gives BLH. If (3,3) is filled, this fails and DecideTile falls through to BLS.
	 */
	public static Boolean TileIsBLH(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_y+1 < num_y){
			if(tile_x+1 < num_x){
				if(tile_array[tile_x][tile_y+1].y != -1){
					if(tile_array[tile_x+1][tile_y].y != -1){
						// Only an empty diagonal qualifies; a filled one is left for the S corner
						// test.
						if(tile_array[tile_x+1][tile_y+1].y == -1){
							// An x-1 outside the grid counts as empty; the y-1 check after this
							// can only clear the result.
							if(tile_x-1 > -1){
								if(tile_array[tile_x-1][tile_y].y == -1){
									answer = true;
								}
							}else{
								answer = true;
							}
							if(tile_y-1 > -1){
								if(tile_array[tile_x][tile_y-1].y != -1){
									answer = false;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Mirror of TileIsBLH across x: needs x-1 and y+1 occupied with (x-1, y+1) empty, and x+1 and
	 * y-1 empty or outside.
	 */
	public static Boolean TileIsBRH(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_y+1 < num_y){
			if(tile_x-1 > -1){
				if(tile_array[tile_x][tile_y+1].y != -1){
					if(tile_array[tile_x-1][tile_y].y != -1){
						if(tile_array[tile_x-1][tile_y+1].y == -1){
							if(tile_x+1 < num_x){
								if(tile_array[tile_x+1][tile_y].y == -1){
									answer = true;
								}
							}else{
								answer = true;
							}
							if(tile_y-1 > -1){
								if(tile_array[tile_x][tile_y-1].y != -1){
									answer = false;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs x+1 and y-1 occupied with the diagonal (x+1, y-1) empty, and x-1 and y+1 empty or
	 * outside.
	 */
	public static Boolean TileIsTLH(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_y-1 > -1){
			if(tile_x+1 < num_x){
				if(tile_array[tile_x][tile_y-1].y != -1){
					if(tile_array[tile_x+1][tile_y].y != -1){
						if(tile_array[tile_x+1][tile_y-1].y == -1){
							if(tile_x-1 > -1){
								if(tile_array[tile_x-1][tile_y].y == -1){
									answer = true;
								}
							}else{
								answer = true;
							}
							if(tile_y+1 < num_y){
								if(tile_array[tile_x][tile_y+1].y != -1){
									answer = false;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs x-1 and y-1 occupied with the diagonal (x-1, y-1) empty, and x+1 and y+1 empty or
	 * outside.
	 */
	public static Boolean TileIsTRH(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_y-1 > -1){
			if(tile_x-1 > -1){
				if(tile_array[tile_x][tile_y-1].y != -1){
					if(tile_array[tile_x-1][tile_y].y != -1){
						if(tile_array[tile_x-1][tile_y-1].y == -1){
							if(tile_x+1 < num_x){
								if(tile_array[tile_x+1][tile_y].y == -1){
									answer = true;
								}
							}else{
								answer = true;
							}
							if(tile_y+1 < num_y){
								if(tile_array[tile_x][tile_y+1].y != -1){
									answer = false;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * True when x-1, x+1 and y-1 are all inside the grid and occupied, and y+1 is empty or
	 * outside; diagonals are not checked.
	 */
	public static Boolean TileIsTCS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x-1 > -1){
			if(tile_x+1 < num_x){
				if(tile_y-1 > -1){
					if(tile_array[tile_x-1][tile_y].y != -1){
						if(tile_array[tile_x+1][tile_y].y != -1){
							if(tile_array[tile_x][tile_y-1].y != -1){
								if(tile_y+1 < num_y){
									if(tile_array[tile_x][tile_y+1].y == -1){
										answer = true;
									}
								}else{
									answer = true;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs x-1, x+1 and y+1 inside and occupied, with y-1 empty or outside.
	 */
	public static Boolean TileIsBCS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x-1 > -1){
			if(tile_x+1 < num_x){
				if(tile_y+1 < num_y){
					if(tile_array[tile_x-1][tile_y].y != -1){
						if(tile_array[tile_x+1][tile_y].y != -1){
							if(tile_array[tile_x][tile_y+1].y != -1){
								if(tile_y-1 > -1){
									if(tile_array[tile_x][tile_y-1].y == -1){
										answer = true;
									}
								}else{
									answer = true;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs y-1, y+1 and x+1 inside and occupied, with x-1 empty or outside.
	 */
	public static Boolean TileIsLCS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_y-1 > -1){
			if(tile_y+1 < num_y){
				if(tile_x+1 < num_x){
					if(tile_array[tile_x][tile_y-1].y != -1){
						if(tile_array[tile_x][tile_y+1].y != -1){
							if(tile_array[tile_x+1][tile_y].y != -1){
								if(tile_x-1 > -1){
									if(tile_array[tile_x-1][tile_y].y == -1){
										answer = true;
									}
								}else{
									answer = true;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs y-1, y+1 and x-1 inside and occupied, with x+1 empty or outside.
	 */
	public static Boolean TileIsRCS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_y-1 > -1){
			if(tile_y+1 < num_y){
				if(tile_x-1 > -1){
					if(tile_array[tile_x][tile_y-1].y != -1){
						if(tile_array[tile_x][tile_y+1].y != -1){
							if(tile_array[tile_x-1][tile_y].y != -1){
								if(tile_x+1 < num_x){
									if(tile_array[tile_x+1][tile_y].y == -1){
										answer = true;
									}
								}else{
									answer = true;
								}
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs x+1 and y-1 occupied; after that, each of the three tests can only set true, so the
	 * result is their OR. It is false when x-1 and y+1 are both occupied, or when one is occupied
	 * and the other is outside. It also accepts x-1 occupied with y+1 empty, a layout DecideTile
	 * gives to TCS first.
	 */
	public static Boolean TileIsTLS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x+1 < num_x){
			if(tile_y-1 > -1){
				if(tile_array[tile_x+1][tile_y].y != -1){
					if(tile_array[tile_x][tile_y-1].y != -1){
						if(tile_y+1 < num_y){
							if(tile_array[tile_x][tile_y+1].y == -1){
								answer = true;
							}
						}
						if(tile_x-1 > -1){
							if(tile_array[tile_x-1][tile_y].y == -1){
								answer = true;
							}
						}
						// Covers a tile where y+1 and x-1 both lie outside the grid, e.g. (0,
						// num_y-1), which the two tests above skip.
						if(tile_y+1 > num_y-1){
							if(tile_x-1 < 0){
								answer = true;
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Same pattern as TileIsTLS with x-1 required instead of x+1; the third test covers a tile at
	 * (num_x-1, num_y-1).
	 */
	public static Boolean TileIsTRS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x-1 > -1){
			if(tile_y-1 > -1){
				if(tile_array[tile_x-1][tile_y].y != -1){
					if(tile_array[tile_x][tile_y-1].y != -1){
						if(tile_y+1 < num_y){
							if(tile_array[tile_x][tile_y+1].y == -1){
								answer = true;
							}
						}
						if(tile_x+1 < num_x){
							if(tile_array[tile_x+1][tile_y].y == -1){
								answer = true;
							}
						}
						if(tile_y+1 > num_y-1){
							if(tile_x+1 > num_x-1){
								answer = true;
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs x+1 and y+1 occupied, then true if y-1 or x-1 is an empty in-grid cell, or if both are
	 * outside the grid.
	 */
	public static Boolean TileIsBLS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x+1 < num_x){
			if(tile_y+1 < num_y){
				if(tile_array[tile_x+1][tile_y].y != -1){
					if(tile_array[tile_x][tile_y+1].y != -1){
						if(tile_y-1 > -1){
							if(tile_array[tile_x][tile_y-1].y == -1){
								answer = true;
							}
						}
						if(tile_x-1 > -1){
							if(tile_array[tile_x-1][tile_y].y == -1){
								answer = true;
							}
						}
						// A tile at (0,0), where y-1 and x-1 are both outside.
						if(tile_y-1 < 0){
							if(tile_x-1 < 0){
								answer = true;
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Needs x-1 and y+1 occupied, then true if y-1 or x+1 is an empty in-grid cell, or for a tile
	 * at (num_x-1, 0) where both are outside.
	 */
	public static Boolean TileIsBRS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x-1 > -1){
			if(tile_y+1 < num_y){
				if(tile_array[tile_x-1][tile_y].y != -1){
					if(tile_array[tile_x][tile_y+1].y != -1){
						if(tile_y-1 > -1){
							if(tile_array[tile_x][tile_y-1].y == -1){
								answer = true;
							}
						}
						if(tile_x+1 < num_x){
							if(tile_array[tile_x+1][tile_y].y == -1){
								answer = true;
							}
						}
						if(tile_y-1 < 0){
							if(tile_x+1 > num_x-1){
								answer = true;
							}
						}
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * True only when all four orthogonal neighbours are inside the grid and occupied, so an edge
	 * tile is never CS; diagonals are ignored.
	 */
	public static Boolean TileIsCS(int tile_x, int tile_y, int num_x, int num_y, Vector2DInt[][] tile_array){
		Boolean answer = false;
		if(tile_x-1 > -1){
			if(tile_x+1 < num_x){
				if(tile_y-1 > -1){
					if(tile_y+1 < num_y){
						if(tile_array[tile_x-1][tile_y].y != -1){
							if(tile_array[tile_x+1][tile_y].y != -1){
								if(tile_array[tile_x][tile_y+1].y != -1){
									if(tile_array[tile_x][tile_y-1].y != -1){
										answer = true;
									}
								}
							}
						}
					}
				}
			}
		}		
		return answer;
	}
}
