/*
 * Extends Sprite with pointer hit tests against its axis-aligned box, either as is or with the
 * width and height scaled, plus helpers that undo the sprite's rotation about its centre and list
 * its four corners. The public down and clicked flags are carried for outside use; nothing in this
 * class reads or changes them after construction.
 */
package com.gardevio.fluffles.ui;

import com.gardevio.fluffles.Game;
import com.gardevio.fluffles.entities.Asset;
import com.gardevio.fluffles.entities.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class Button extends Sprite {	

	/**
	 * Press state flags, both false at construction.
	 */
	public Boolean down = false;
	public Boolean clicked = false;
	
	//Constructors
	public Button(float x, float y, float width, float height) {
		super(x, y, width, height);
	}
	
	public Button(Asset asset, TextureRegion tex) {
		super(asset, tex);
		// Only assets that carry text need their text's y position prepared against font44.
		if (asset.text != null) { //Setup correct location to draw text
			this.asset.SetupTextY(Game.ASSETS.font44);
		}
	}
	
	public Button(Asset asset) {
		super(asset);
	}
	
	/**
	 * Hit test with the box stretched from its x, y corner, so only the far edges move. Bounds are
	 * strict, so a point exactly on an edge misses. Example: x 10, width 20 and scale_x 1.5 accept
	 * point.x from just above 10 to just below 40.
	 */
	public Boolean CheckIntersectPointScale(Vector2 point, float scale_x, float scale_y) {
		//Check if point intersects with sprite
		Boolean answer = false;
		if (point.x > x) {
			if (point.x < x + width * scale_x) {
				if (point.y > y) {
					if (point.y < y + height * scale_y) {
						answer = true;
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Unscaled strict-bounds test; the Vector3 overload below forwards here.
	 */
	@Override
	public Boolean CheckIntersectPoint(Vector2 point) {
		//Check if point intersects with sprite
		Boolean answer = false;
		if (point.x > x) {
			if (point.x < x + width) {
				if (point.y > y) {
					if (point.y < y + height) {
						answer = true;
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Applies the same stretched-box test as CheckIntersectPointScale.
	 */
	public Boolean CheckIntersectPointScaled(Vector2 point, float scale_x, float scale_y) {
		//Check if point intersects with sprite
		Boolean answer = false;
		if (point.x > x) {
			if (point.x < x + width * scale_x) {
				if (point.y > y) {
					if (point.y < y + height * scale_y) {
						answer = true;
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * Drops z, so only the position in the x-y plane matters.
	 */
	@Override
	public Boolean CheckIntersectPoint(Vector3 point) {
		//Check if point intersects with sprite
		return CheckIntersectPoint(new Vector2(point.x, point.y));
	}
	
	/**
	 * Rotates the point by the negated sprite angle (degrees, converted to radians) about the box
	 * centre, giving a point that can be tested against the unrotated box.
	 */
	public Vector2 RotatePointToLocalCoords(Vector2 point) {
		Vector2 point1 = new Vector2(point.x, point.y);
		Vector2 new_point = new Vector2(0, 0);
		
		//Get new point in local coords
		point1.x -= x;
		point1.y -= y;
		point1.x -= width / 2;
		point1.y -= height / 2;
		
		// Standard 2D rotation by -angle. Example: angle 90 turns an offset of (10, 0) from the
		// centre into (0, -10), and then the centre is added back.
		new_point.x = (float)((point1.x * Math.cos(-angle * Math.PI / 180.0)) - (point1.y * Math.sin(-angle * Math.PI / 180.0)));
		new_point.y = (float)((point1.x * Math.sin(-angle * Math.PI / 180.0)) + (point1.y * Math.cos(-angle * Math.PI / 180.0)));
		
		new_point.x += x;
		new_point.y += y;
		new_point.x += width / 2;
		new_point.y += height / 2;
		
		return new_point;
	}
	
	/**
	 * Corners of the unrotated box, both ends of the y edge first and then both ends of the y +
	 * height edge; the angle is ignored.
	 */
	public Vector2[] GetEdges() {
		Vector2[] edges = new Vector2[4];
		
		//Get all four corners
		edges[0] = new Vector2(x, y);
		edges[1] = new Vector2(x + width, y);
		edges[2] = new Vector2(x, y + height);
		edges[3] = new Vector2(x + width, y + height);
		
		return edges;
	}
	
}
