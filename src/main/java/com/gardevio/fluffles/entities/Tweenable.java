/*
 * Lets the tween engine read and write a Sprite's x, y, both together, or alpha, chosen by the int
 * constants below. getValues copies the current values into the engine's array and returns how
 * many it wrote, and setValues writes the interpolated values back in the same slot order.
 */
package com.gardevio.fluffles.entities;

import aurelienribon.tweenengine.TweenAccessor;

public class Tweenable implements TweenAccessor<Sprite>
{
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;
    public static final int ALPHA = 4;
    public static final int ZOOM = 5;

    public int getValues(Sprite target, int tweenType, float[] returnValues)
    {
        switch (tweenType)
        {
            case POSITION_X:
                returnValues[0] = target.x;
                return 1;
            case POSITION_Y:
                returnValues[0] = target.y;
                return 1;
            // Two slots are used here, with x in index 0 and y in index 1, so the engine must
            // interpolate two values; setValues reads them back in that same order.
            case POSITION_XY:
                returnValues[0] = target.x;
                returnValues[1] = target.y;
                return 2;
            case ALPHA:
                returnValues[0] = target.alpha;
                return 1;
            // Any other type fails the assertion when assertions are enabled; otherwise getValues
            // returns -1 and setValues leaves the sprite unchanged.
            default:
                assert false;
                return -1;
        }
    }

    public void setValues(Sprite target, int tweenType, float[] newValues)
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
            default:
                assert false;
                break;
        }
    }

}
