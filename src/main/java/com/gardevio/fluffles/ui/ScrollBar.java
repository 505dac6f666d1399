/*
 * Keeps a draggable thumb rectangle inside a vertical or horizontal track and converts its
 * position to and from a 0-to-1 fraction. The constructor computes the thumb's min and max
 * positions once. Update moves the thumb with the touch while dragging, and CheckConstraints
 * clamps it between the padded ends of the track.
 */
package com.gardevio.fluffles.ui;

import com.gardevio.fluffles.entities.Rectangle;
import com.badlogic.gdx.math.Vector3;

public class ScrollBar {
	
	public static int VERTICAL = 0;
	public static int HORIZONTAL = 1;
		
	public Rectangle btn_rect;
	
	public int type;
	
	/**
	 * Set by a first touch on the thumb and never cleared in this class, so the owner must reset
	 * it when the touch ends.
	 */
	public Boolean dragging;
	
	float max_pos;
	float min_pos;
	
	float padding;
	
	float x, y, width, height;
	public ScrollBar(float x, float y, float width, float height, int type, Rectangle btn_rect, float padding) {
				
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.type = type;
		this.btn_rect = btn_rect;
		
		this.padding = padding;
		
		dragging = false;
		
		SetMaxAndMin();
		
	}
	
	public void Update(Vector3 touchPoint, Boolean first_touch) {
		
		if(first_touch && btn_rect.CheckIntersectPoint(touchPoint)) {
			dragging = true;
		}
		
		// The thumb is centred on the touch point along the bar's axis, then clamped.
		if(dragging) {
			if(type == VERTICAL) {
				btn_rect.y = touchPoint.y - btn_rect.height / 2;
				CheckConstraints();
			} else {
				btn_rect.x = touchPoint.x - btn_rect.width / 2;
				CheckConstraints();
			}
		}
	}
	
	public void CheckConstraints() {
		if(type == VERTICAL) {
			if(btn_rect.y < y + padding) {
				btn_rect.y = y + padding;
			} else if(btn_rect.y > y + height - btn_rect.height - padding) {
				btn_rect.y = y + height - btn_rect.height - padding;
			}	
		} else {
			if(btn_rect.x < x + padding) {
				btn_rect.x = x + padding;
			} else if(btn_rect.x > x + width - btn_rect.width - padding) {
				btn_rect.x = x + width - btn_rect.width - padding;
			}	
		}
	}
	
	/**
	 * Must be rerun if the track or thumb size changes, since the percentage methods use these
	 * cached limits.
	 */
	public void SetMaxAndMin() {
		if(type == VERTICAL) {
			min_pos = y + padding;
			max_pos = y + height - padding - btn_rect.height;
		} else {
			min_pos = x + padding;
			max_pos = x + width - padding - btn_rect.width;
		}
		
	}
	
	/**
	 * With y 100, height 300, padding 10 and a 40-high thumb, min is 110 and max is 350, so a
	 * thumb at y 230 returns 0.5. If the track only fits the thumb, max equals min and the float
	 * division yields NaN or infinity.
	 */
	public float GetButtonPercentage() {
		float percent;
		
		if(type == VERTICAL) {
			percent = ((btn_rect.y - min_pos) /  (max_pos - min_pos));
		} else {
			percent = ((btn_rect.x - min_pos) /  (max_pos - min_pos));
		}
		
		return percent;
	}
	
	/**
	 * The input is not clamped, so values outside 0 to 1 place the thumb past the ends of the
	 * track.
	 */
	public void SetButtonPercentage(float percentage) {
		if(type == VERTICAL) {
			btn_rect.y = min_pos + ((max_pos - min_pos) * percentage);			
		} else {
			btn_rect.x = min_pos + ((max_pos - min_pos) * percentage);			
		}
	}
	
}
