/*
 * Holds one tooltip's settings: text, a BaseObject in black_box, a text offset, a font scale, the
 * fluffle_paw flag and paw start and end coordinates. The full constructor copies each argument
 * into its field; the empty one leaves them null or zero.
 */
package com.gardevio.fluffles.entities;

import com.gardevio.fluffles.tools.LOG;

public class ToolTip {

	public String text;
	public BaseObject black_box;
	public int text_y_offset;
	public float font_scale;
	
	public Boolean fluffle_paw;
	public int paw_start_x;
	public int paw_start_y;
	public int paw_end_x;
	public int paw_end_y;

	public ToolTip(){
		
	}

	public ToolTip(String text, BaseObject black_box, int text_y_offset, float font_scale, Boolean fluffle_paw, int paw_start_x, int paw_start_y, int paw_end_x, int paw_end_y){
		this.text = text;
		this.black_box = black_box;
		this.text_y_offset = text_y_offset;
		this.font_scale = font_scale;
		this.fluffle_paw = fluffle_paw;
		this.paw_start_x = paw_start_x;
		this.paw_start_y = paw_start_y;
		this.paw_end_x = paw_end_x;
		this.paw_end_y = paw_end_y;
		
		// Logs each construction made through this constructor, but not through the empty one.
		LOG.d("TOOLTIP CREATED!!");
	}
}
