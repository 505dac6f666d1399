package com.gardevio.fluffles.entities;

/**
 * Spike strips are tagged type 6.
 */
public class Spike extends BaseObject {

    //Adjustment values for object editing
    public static float min_angle = 0;
    public static float max_angle = 360;
    public static float angle_increments = 15;
    public static int angle_prec = 1;
    public static float min_spikes = 1;
    public static float max_spikes = 40;
    public static float spike_increments = 1;
    public static String angle_str = "Angle";
    public static String spike_str = "Spike\nWidth";

    public static float unit_width = 20; //Width in pixels per 'unit'(amount of width is dependent on an integer count of this
    public static float height = 20; //Height in pixels

    public int spike_num;

    public Spike() {
        super();
        type = 6;
    }

    public Spike(float x, float y, int spike_num, float angle) {
        // Width is unit_width times the count, e.g. 3 × 20 = 60. Height is the shared static value
        // at the time of the call.
        super(x, y, unit_width * spike_num, height);
        this.spike_num = spike_num;
        type = 6;
        this.angle = angle;
    }

    /**
     * Keeps width in step with the count; height is unchanged.
     */
    public void SetSpikes(int num) {
        spike_num = num;
        width = unit_width * spike_num;
    }

    /**
     * Rebuilds width from spike_num and the current unit_width, so a width set directly is not
     * carried over.
     */
    public Spike clone() {
        return new Spike(x, y, spike_num, angle);
    }
}
