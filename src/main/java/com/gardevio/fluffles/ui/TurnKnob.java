/*
 * Turns touch drags into a clamped, stepped value and a dial rotation for an on-screen knob. SetUp
 * fills in the value, range, step and label; each later Update call compares the touch with the
 * previous one and moves both angle and value according to which half of the knob the touch is in.
 * CheckIntersectPoint tests whether a point lies strictly inside the knob's rectangle.
 */
package com.gardevio.fluffles.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class TurnKnob {
	float value, min, max, increment;
	// value before it is rounded to the increment, so slow drags add up
	float exact_value;
	String label;
	public Boolean is_angle;
	
	
	public Vector2 last_point;
	/**
	 * Degrees turned per unit of drag; value moves increment*inc_scale per unit, so a 10-unit drag
	 * moves value by one increment and the angle by 15 degrees.
	 */
	float angle_inc = 1.5f;
	float inc_scale = .1f;
	
	float x, y, width, height;
	
	public Boolean dragging;
	float angle;
	
	public int precision;
	
	public TurnKnob (float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		dragging = false;
		angle = 0.0f;
	}
	
	/**
	 * is_angle is reset to false here, so it must be set after SetUp for Update to copy the angle
	 * into value.
	 */
	public void SetUp(float value, float min, float max, float increment, String label, int precision){
		this.value = value;
		this.exact_value = value;
		this.min =	 min;
		this.max =	 max;
		this.increment = increment;
		this.label = label;
		this.is_angle = false;
		this.precision = precision;
		
	}
	
	public void Update(Vector3 touchPoint){
		// The first touch only records a point, so there is no distance to measure yet.
		if(last_point == null){
			last_point = new Vector2(touchPoint.x, touchPoint.y);
		} else {
			
			// Starts from the unrounded value so small moves are not lost to the previous
			// rounding.
			value = exact_value;
			float x_distance = touchPoint.x - last_point.x;
			float y_distance = touchPoint.y - last_point.y;
			
			last_point.x = touchPoint.x;
			last_point.y = touchPoint.y;
			
			// Java's % keeps the sign, so the angle can come back negative; -30 becomes 330 here.
			if(angle < 0.0f){
				angle += 360.0f;
			}
			
			// Opposite signs on each side make a drag around the knob in one direction turn it one
			// way, like circling it.
			if(touchPoint.y > y + height/2.0f){
				//top side
				angle -= angle_inc * x_distance;
				if(!is_angle){
					value += increment * x_distance * inc_scale;
				
					if (value > max) {
						value = max;
						angle += angle_inc * x_distance;
					} else if (value < min) {
						value = min;
						angle += angle_inc * x_distance;
					}
				} else {
					value = angle;
				}
				
			} else {
				//bottom side
				angle += angle_inc * x_distance;
				if(!is_angle){
					value -= increment * x_distance * inc_scale;
				
					//if value exits its domain, undo the angle change. This way, you have to turn the knob backwards to continue
					if (value > max) {
						value = max;
						angle -= angle_inc * x_distance;
					} else if (value < min) {
						value = min;
						angle -= angle_inc * x_distance;
					}
				} else {
					value = angle;
				}
			}
			
			// The vertical distance is applied too, so a diagonal drag counts on both axes.
			if(touchPoint.x < x + width/2.0f){
				//left side
				angle -= angle_inc * y_distance;
				if(!is_angle){
					value += increment * y_distance * inc_scale;
				
					if (value > max) {
						value = max;
						angle += angle_inc * y_distance;
					} else if (value < min) {
						value = min;
						angle += angle_inc * y_distance;
					}
				} else {
					value = angle;
				}
			} else {
				//right side
				angle += angle_inc * y_distance;
				if(!is_angle){
					value -= increment * y_distance * inc_scale;
				
					if (value > max) {
						value = max;
						angle -= angle_inc * y_distance;
					} else if (value < min) {
						value = min;
						angle -= angle_inc * y_distance;
					}
				} else {
					value = angle;
				}
			}
			
			
			// enforce increment value
			exact_value = value;
			// For increment 0.5 and exact value 1.3, round(2.6) is 3, giving 1.5.
			value = increment * Math.round(value/increment);
			
			
			// round off value decimal places: two are kept, and every whole digit
			value = Math.round(value * 100) / 100f;
			
			// enforce 0 to 360 deg range
			angle %= 360.0f;
		}
	}
	
	/**
	 * Strict comparisons mean points on the edges are outside.
	 */
	public Boolean CheckIntersectPoint(Vector2 point) {
		Boolean answer = false;
		if (point.x > this.x && point.x < this.x + width &&
			point.y > this.y && point.y < this.y + height) {
			answer = true;
		}
		
		return answer;
	}
	public Boolean CheckIntersectPoint(Vector3 point) {
		return CheckIntersectPoint(new Vector2(point.x, point.y));
	}
}
