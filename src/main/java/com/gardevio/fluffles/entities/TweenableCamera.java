/*
 * Gives the tween engine access to a Camera's x, y, both together, alpha or zoom, using the same
 * constant values as the sprite accessor. getValues fills the engine's array and returns the slot
 * count, and setValues writes values back in matching order.
 */
package com.gardevio.fluffles.entities;

import aurelienribon.tweenengine.TweenAccessor;

public class TweenableCamera implements TweenAccessor<Camera>
{
	public static final int POSITION_X = 1;
	public static final int POSITION_Y = 2;
	public static final int POSITION_XY = 3;
	public static final int ALPHA = 4;
	public static final int ZOOM = 5;

	public int getValues(Camera target, int tweenType, float[] returnValues)
	{
		switch (tweenType)
		{
			case POSITION_X:
				returnValues[0] = target.x;
				return 1;
			case POSITION_Y:
				returnValues[0] = target.y;
				return 1;
			case POSITION_XY:
				returnValues[0] = target.x;
				returnValues[1] = target.y;
				return 2;
			case ALPHA:
				returnValues[0] = target.alpha;
				return 1;
			// Zoom is a single value, so one slot is returned.
			case ZOOM:
				returnValues[0] = target.zoom;
				return 1;
			default:
				assert false;
				return -1;
		}
	}

	public void setValues(Camera target, int tweenType, float[] newValues)
	{
		switch (tweenType)
		{
			case POSITION_X:
				target.x = newValues[0];
				break;
			case POSITION_Y:
				target.y = newValues[0];
				break;
			case POSITION_XY:
				target.x = newValues[0];
				target.y = newValues[1];
				break;
			case ALPHA:
				target.alpha = newValues[0];
				break;
			case ZOOM:
				target.zoom = newValues[0];
				break;
			// An unknown type trips the assertion when assertions are on and is otherwise ignored.
			default:
				assert false;
				break;
		}
	}

}
