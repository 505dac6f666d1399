package com.gardevio.fluffles.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

//Custom rectangle for collision details
public class Rectangle {
	public String texture;
	public String desc;
	public String atlas;
	// Positions and dimensions
	public float x;
	public float y;
	public float width;
	public float height;

	public Rectangle() {
	}

	public Rectangle(float x, float y, float width, float height,
					 String texture, String desc, String atlas) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.texture = texture;
		this.desc = desc;
		this.atlas = atlas;
	}

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// An empty desc keeps toString from printing "null"; the no-argument constructor leaves
		// desc null.
		desc = "";
	}

	//Offsets a child asset by its parent's position
	public Rectangle(Asset parent, Asset child) {
		// The child's position is relative to its parent, so the result is in the parent's space.
		// The size is the child's own.
		this.x = parent.x + child.x;
		this.y = parent.y + child.y;
		this.width = child.width;
		this.height = child.height;
		desc = "";
	}

	//Copies an asset's bounds
	public Rectangle(Asset asset) {
		this.x = asset.x;
		this.y = asset.y;
		this.width = asset.width;
		this.height = asset.height;
		desc = "";
	}

	public String toString() {
		return "Rectange: " + desc + ", x:" + x + ", y:" + y + ", width:"
				+ width + ", height:" + height;
	}

	/**
	 * Uses strict comparisons, so points on the border don't count. With x 0 and width 10, point.x
	 * 5 is inside but 0 and 10 are not.
	 */
	public Boolean CheckIntersectPoint(Vector2 point) {
		Boolean answer = false;
		if ((point.x > x) && (point.x < x + width) && (point.y > y)
				&& (point.y < y + height)) {
			answer = true;
		}
		return answer;
	}

	public Boolean CheckIntersectPoint(Vector3 point) {
		// The z coordinate is ignored.
		return CheckIntersectPoint(new Vector2(point.x, point.y));
	}

	/**
	 * Same strict test with the rectangle shifted by offset. The rectangle itself is not moved.
	 */
	public Boolean CheckIntersectPointOffset(Vector2 point, Vector2 offset) {
		Boolean answer = false;
		if ((point.x > x + offset.x) && (point.x < offset.x + x + width)
				&& (point.y > offset.y + y)
				&& (point.y < offset.y + y + height)) {
			answer = true;
		}
		return answer;
	}

	/**
	 * True when the rectangles overlap: a corner of either lies strictly inside the other, or
	 * their bounds cross (equal rectangles, or a plus sign with no corner inside). Because of the
	 * strict tests, rectangles that only touch along an edge or at a corner give false.
	 */
	public Boolean CheckIntersectRectangle(Rectangle other) {
		// First, check other
		Boolean answer = false;
		Vector2[] otherEdges = other.GetEdges();
		for (int i = 0; i < otherEdges.length; i++) {
			if (CheckIntersectPoint(otherEdges[i])) {
				answer = true;
				break;
			}
		}
		// Only check self if not intersecting yet
		if (!answer) {
			Vector2[] edges = GetEdges();
			for (int i = 0; i < edges.length; i++) {
				if (other.CheckIntersectPoint(edges[i])) {
					answer = true;
					break;
				}
			}
		}
		// Then check the bounds, for overlaps with no corner strictly inside
		if (!answer) {
			answer = x < other.x + other.width && other.x < x + width
					&& y < other.y + other.height && other.y < y + height;
		}
		return answer;
	}

	/**
	 * Returns the four corners in the order (x,y), (x+width,y), (x,y+height), (x+width,y+height).
	 */
	public Vector2[] GetEdges() {
		return new Vector2[] { new Vector2(x, y), new Vector2(x + width, y),
				new Vector2(x, y + height),
				new Vector2(x + width, y + height) };
	}
}
