/*
 * Holds one level's tile grid, metadata, size and arrays of placed objects, and moves every object
 * between standard units and screen units. ConvertToStandard divides each object's x and width by
 * Game.SCALE_X and its y and height by Game.SCALE_Y, and ConvertToScreen multiplies by the same
 * factors, so one call of each returns the original values. Calling the same method twice in a row
 * scales twice. EnsureUpdateAbility is the shared guard that replaces some null arrays with empty
 * ones. Both constructors and ConvertToScreen run it first, but ConvertToStandard does not.
 */
package com.gardevio.fluffles.entities;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.physical.BasePhysical;
import com.gardevio.fluffles.tools.LOG;

public class LevelNew {
	public int file_level_num = 0;
	/**
	 * Neither conversion method reads or changes this grid.
	 */
	public Vector2DInt[][] tiles;
	public String name;
	public String desc;
	public String author;
	public int min_flings;
	public int max_flings;
	public int min_time;
	public int max_time;

	/**
	 * EnsureUpdateAbility raises a width or height of 0 to 1, so after construction neither is 0.
	 */
	public int lvl_width;
	public int lvl_height;

	public int max_score;

	//Rectangle like objects
	public Goal[] goals;
	/**
	 * Neither constructor assigns this array, rectangles_static or tooltips, so all three start
	 * null.
	 */
	public BasePhysical[] rectangles;
	public BaseObject[] rectangles_static; //Used for rendering in the background
	public Fluffle[] fluffles;
	public Bunzo[] bunzo_berries; //Collectable bunzos, or whatever you want to call them
	public JetPack[] jetpacks;
	public BlackHole[] black_holes; //These are black hole areas(unlimited power rays)
	public Spike[] spikes; //Spike strips

	public ToolTip[] tooltips;
	/**
	 * EnsureUpdateAbility gives this array an empty value. Tooltips get no such default and may
	 * stay null.
	 */
	public ControlPad[] control_pads;

	//TODO add things into the consructor list down here
	public LevelNew() {};

	/**
	 * EnsureUpdateAbility runs before the object arrays are set, so jetpacks, black_holes, spikes
	 * and control_pads end up as empty arrays either way. For example, passing lvl_width 0 stores
	 * 1.
	 */
	public LevelNew(Vector2DInt[][] tiles, String name, String desc, String author,
					int min_flings, int max_flings, int min_time, int max_time,
					int file_level_num, int lvl_width, int lvl_height) {

		this.tiles = tiles;
		this.name = name;
		this.desc = desc;
		this.author = author;
		this.min_flings = min_flings;
		this.max_flings = max_flings;
		this.min_time = min_time;
		this.max_time = max_time;
		this.file_level_num = file_level_num;
		this.lvl_width = lvl_width;
		this.lvl_height = lvl_height;

		EnsureUpdateAbility();
		goals = new Goal[0];
		fluffles = new Fluffle[0];
		bunzo_berries = new Bunzo[0];
		jetpacks = new JetPack[0];
		black_holes = new BlackHole[0];
		spikes = new Spike[0];
	}

	/**
	 * Same as the other constructor, except that tiles becomes an empty 0 by 0 grid instead of a
	 * passed-in one.
	 */
	public LevelNew(String name, String desc, String author,
					int min_flings, int max_flings,int min_time,
					int max_time, int file_level_num, int lvl_width, int lvl_height) {

		tiles = new Vector2DInt[0][0];
		this.name = name;
		this.desc = desc;
		this.author = author;
		this.min_flings = min_flings;
		this.max_flings = max_flings;
		this.min_time = min_time;
		this.max_time = max_time;
		this.file_level_num = file_level_num;
		this.lvl_width = lvl_width;
		this.lvl_height = lvl_height;

		EnsureUpdateAbility();
		goals = new Goal[0];
		fluffles = new Fluffle[0];
		bunzo_berries = new Bunzo[0];
		jetpacks = new JetPack[0];
		black_holes = new BlackHole[0];
		spikes = new Spike[0];
	}

	//All conversions to tile will happen on Vector2DInt directly
	public void ConvertToStandard() {
		// This method has no null checks on goals, control_pads, fluffles, rectangles_static or
		// rectangles, so all five must be assigned first. For example, with SCALE_X 1.5, an x of
		// 300 becomes 200 and a width of 75 becomes 50.
		for(int i = 0; i < goals.length; i++) {
			goals[i].x /= Game.SCALE_X;
			goals[i].width /= Game.SCALE_X;
			goals[i].y /= Game.SCALE_Y;
			goals[i].height /= Game.SCALE_Y;
		}
		for(int i = 0; i < control_pads.length; i++) {
			control_pads[i].x /= Game.SCALE_X;
			control_pads[i].width /= Game.SCALE_X;
			control_pads[i].y /= Game.SCALE_Y;
			control_pads[i].height /= Game.SCALE_Y;
		}
		for(int i = 0; i < fluffles.length; i++) {
			fluffles[i].x /= Game.SCALE_X;
			fluffles[i].width /= Game.SCALE_X;
			fluffles[i].y /= Game.SCALE_Y;
			fluffles[i].height /= Game.SCALE_Y;
		}
		for(int i = 0; i < rectangles_static.length; i++) {
			rectangles_static[i].x /= Game.SCALE_X;
			rectangles_static[i].width /= Game.SCALE_X;
			rectangles_static[i].y /= Game.SCALE_Y;
			rectangles_static[i].height /= Game.SCALE_Y;
		}
		for(int i = 0; i < rectangles.length; i++) {
			rectangles[i].x /= Game.SCALE_X;
			rectangles[i].width /= Game.SCALE_X;
			rectangles[i].y /= Game.SCALE_Y;
			rectangles[i].height /= Game.SCALE_Y;
		}
		// These optional arrays are skipped when null, because levels may not assign them.
		if(bunzo_berries != null) {
			for (int i = 0; i < bunzo_berries.length; i++) {
				bunzo_berries[i].x /= Game.SCALE_X;
				bunzo_berries[i].width /= Game.SCALE_X;
				bunzo_berries[i].y /= Game.SCALE_Y;
				bunzo_berries[i].height /= Game.SCALE_Y;
			}
		}
		if(jetpacks != null) {
			for (int i = 0; i < jetpacks.length; i++) {
				jetpacks[i].x /= Game.SCALE_X;
				jetpacks[i].width /= Game.SCALE_X;
				jetpacks[i].y /= Game.SCALE_Y;
				jetpacks[i].height /= Game.SCALE_Y;
			}
		}
		if(black_holes != null) {
			for (int i = 0; i < black_holes.length; i++) {
				black_holes[i].x /= Game.SCALE_X;
				black_holes[i].width /= Game.SCALE_X;
				black_holes[i].y /= Game.SCALE_Y;
				black_holes[i].height /= Game.SCALE_Y;
			}
		}
		if(spikes != null) {
			for (int i = 0; i < spikes.length; i++) {
				spikes[i].x /= Game.SCALE_X;
				spikes[i].width /= Game.SCALE_X;
				spikes[i].y /= Game.SCALE_Y;
			}
			// Spike height is shared by all spikes, so it is scaled once per conversion
			Spike.height /= Game.SCALE_Y;
		}
		// Only the tooltip's black_box is scaled, not the tooltip object itself. Font size and
		// text offset follow the vertical factor alone, so text keeps its height relative to the
		// screen.
		if(tooltips != null) {
			for (int i = 0; i < tooltips.length; i++) {
				tooltips[i].black_box.x /= Game.SCALE_X;
				tooltips[i].black_box.width /= Game.SCALE_X;
				tooltips[i].black_box.y /= Game.SCALE_Y;
				tooltips[i].black_box.height /= Game.SCALE_Y;

				tooltips[i].paw_start_x /= Game.SCALE_X;
				tooltips[i].paw_start_y /= Game.SCALE_Y;
				tooltips[i].paw_end_x /= Game.SCALE_X;
				tooltips[i].paw_end_y /= Game.SCALE_Y;
				tooltips[i].font_scale /= Game.SCALE_Y;
				tooltips[i].text_y_offset /= Game.SCALE_Y;
			}
		}
	}

	//All conversions to tile will happen on Vector2DInt directly
	public void ConvertToScreen() {
		// Running the guard first lets the control_pads, jetpacks, black_holes and spikes loops
		// run on empty arrays when these are null. Because spikes is then never null, the shared
		// Spike.height is scaled on every call. Goals, fluffles and rectangles still need values.
		// For example, with SCALE_X 1.5 an x of 200 becomes 300.
		EnsureUpdateAbility();
		for(int i = 0; i < goals.length; i++) {
			goals[i].x *= Game.SCALE_X;
			goals[i].width *= Game.SCALE_X;
			goals[i].y *= Game.SCALE_Y;
			goals[i].height *= Game.SCALE_Y;
		}
		for(int i = 0; i < control_pads.length; i++) {
			control_pads[i].x *= Game.SCALE_X;
			control_pads[i].width *= Game.SCALE_X;
			control_pads[i].y *= Game.SCALE_Y;
			control_pads[i].height *= Game.SCALE_Y;
		}
		for(int i = 0; i < fluffles.length; i++) {
			fluffles[i].x *= Game.SCALE_X;
			fluffles[i].width *= Game.SCALE_X;
			fluffles[i].y *= Game.SCALE_Y;
			fluffles[i].height *= Game.SCALE_Y;
		}
		// rectangles_static is null-checked here but not in ConvertToStandard.
		if(rectangles_static != null) {
			for (int i = 0; i < rectangles_static.length; i++) {
				rectangles_static[i].x *= Game.SCALE_X;
				rectangles_static[i].width *= Game.SCALE_X;
				rectangles_static[i].y *= Game.SCALE_Y;
				rectangles_static[i].height *= Game.SCALE_Y;
			}
		}
		for(int i = 0; i < rectangles.length; i++) {
			rectangles[i].x *= Game.SCALE_X;
			rectangles[i].width *= Game.SCALE_X;
			rectangles[i].y *= Game.SCALE_Y;
			rectangles[i].height *= Game.SCALE_Y;
		}
		if(bunzo_berries != null) {
			for (int i = 0; i < bunzo_berries.length; i++) {
				bunzo_berries[i].x *= Game.SCALE_X;
				bunzo_berries[i].width *= Game.SCALE_X;
				bunzo_berries[i].y *= Game.SCALE_Y;
				bunzo_berries[i].height *= Game.SCALE_Y;
			}
		}
		if(jetpacks != null) {
			for (int i = 0; i < jetpacks.length; i++) {
				jetpacks[i].x *= Game.SCALE_X;
				jetpacks[i].width *= Game.SCALE_X;
				jetpacks[i].y *= Game.SCALE_Y;
				jetpacks[i].height *= Game.SCALE_Y;
			}
		}
		if(black_holes != null) {
			for (int i = 0; i < black_holes.length; i++) {
				black_holes[i].x *= Game.SCALE_X;
				black_holes[i].width *= Game.SCALE_X;
				black_holes[i].y *= Game.SCALE_Y;
				black_holes[i].height *= Game.SCALE_Y;
			}
		}
		if(spikes != null) {
			for (int i = 0; i < spikes.length; i++) {
				spikes[i].x *= Game.SCALE_X;
				spikes[i].width *= Game.SCALE_X;
				spikes[i].y *= Game.SCALE_Y;
			}
			// Spike height is shared by all spikes, so it is scaled once per conversion
			Spike.height *= Game.SCALE_Y;
		}
		if(tooltips != null) {
			for (int i = 0; i < tooltips.length; i++) {
				tooltips[i].black_box.x *= Game.SCALE_X;
				tooltips[i].black_box.width *= Game.SCALE_X;
				tooltips[i].black_box.y *= Game.SCALE_Y;
				tooltips[i].black_box.height *= Game.SCALE_Y;

				tooltips[i].paw_start_x *= Game.SCALE_X;
				tooltips[i].paw_start_y *= Game.SCALE_Y;
				tooltips[i].paw_end_x *= Game.SCALE_X;
				tooltips[i].paw_end_y *= Game.SCALE_Y;
				tooltips[i].font_scale *= Game.SCALE_Y;
				tooltips[i].text_y_offset *= Game.SCALE_Y;
			}
		}
		// Logs the factors used, so a wrong scale can be traced.
		LOG.d("(LevelNew)Game.SCALE_X: " + Game.SCALE_X + ", Game.SCALE_Y" + Game.SCALE_Y);
	}

	/**
	 * Only jetpacks, black_holes, spikes and control_pads are filled when null, and it never
	 * replaces an existing array. Goals, fluffles, bunzo_berries, tooltips and both rectangle
	 * arrays are left as they are. The size checks run on every call, so a level read with zero
	 * dimensions gets 1 by 1.
	 */
	public void EnsureUpdateAbility() {
		if(jetpacks == null) {
			jetpacks = new JetPack[0];
		}
		if(black_holes == null) {
			black_holes = new BlackHole[0];
		}
		if(spikes == null) {
			spikes = new Spike[0];
		}
		if(control_pads == null) {
			control_pads = new ControlPad[0];
		}
		if(lvl_width == 0)
			lvl_width = 1;
		if(lvl_height == 0)
			lvl_height = 1;
	}
}
