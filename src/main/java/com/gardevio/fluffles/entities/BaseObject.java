package com.gardevio.fluffles.entities;

import com.gardevio.fluffles.ui.GameScreen2;
import com.badlogic.gdx.math.Vector2;

/**
 * A level object in screen pixels: x, y at its bottom-left corner, angle in degrees. Plain fields
 * only, since levels are serialised with Json.
 */
public class BaseObject {
	public float x;
	public float y;
	public float width;
	public float height;
	public float angle;
	public float rot_speed;
	public int type = 0;
	public String name;

	public static String rot_speed_str = "Rotation\nSpeed";

	public BaseObject() {
	}

	public BaseObject(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Boolean CheckIntersectPoint(Vector2 point) {
		return point.x > x && point.x < x + width && point.y > y && point.y < y + height;
	}

	public Boolean CheckIntersectPointOffset(Vector2 point, Vector2 offset) {
		return point.x > x + offset.x && point.x < x + width + offset.x
				&& point.y > y + offset.y && point.y < y + height + offset.y;
	}

	/**
	 * Turns the point -angle degrees about the object's centre.
	 */
	public Vector2 RotatePointToLocalCoords(Vector2 point) {
		return RotatePoint(point, -angle);
	}

	/**
	 * The inverse of RotatePointToLocalCoords: turns the point angle degrees about the centre.
	 */
	public Vector2 RotatePointFromLocalCoords(Vector2 point) {
		return RotatePoint(point, angle);
	}

	Vector2 RotatePoint(Vector2 point, float degrees) {
		Vector2 centre = new Vector2(x + width / 2, y + height / 2);
		return new Vector2(point).sub(centre).rotateDeg(degrees).add(centre);
	}

	public BaseObject clone() {
		BaseObject temp = new BaseObject(x, y, width, height);
		temp.angle = angle;
		temp.rot_speed = rot_speed;
		temp.type = type;
		temp.name = name;
		return temp;
	}

	/**
	 * The centre in Box2D meters, as GameScreen2.ConvertBaseObjectForBox2d computes it; this object
	 * is left as it is.
	 */
	public Vector2 vec2d_box2d() {
		BaseObject temp = GameScreen2.ConvertBaseObjectForBox2d(clone());
		return new Vector2(temp.x, temp.y);
	}

	public Fluffle ConvertToFluffle() {
		Fluffle temp = new Fluffle(x, y, width, height);
		temp.angle = angle;
		return temp;
	}
}
