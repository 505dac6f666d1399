package com.gardevio.fluffles.entities;

/**
 * Both constructors tag the object with type 4; keep them in step.
 */
public class JetPack extends BaseObject {

    //Adjustment values for object editing
    public static float min_angle = 0;
    public static float max_angle = 360;
    public static float angle_increments = 15;
    public static int angle_prec = 1;
    public static float min_thrust = 0.1f;
    public static float max_thrust = 10;
    public static float thrust_increments = 0.1f;
    public static int thrust_prec = 10;
    public static String angle_str = "Angle";
    public static String thrust_str = "Thrust\nTime(s)";

    public float thrust_time; //Time it takes to thurst once activated
    public Boolean collected = false; //Determines if the fluffle has been collected
    public Boolean started = false; //Determines if we're starting to power the fluffle
    public Boolean occupied = false; //Determines if we're currently "Occupied" with the overall fluffle
    public Boolean finished = false;

    public float thrust_timer = 0; //Timer for how long you've thrusted through the air

    public JetPack() {
        super();
        type = 4;
    }

    public JetPack(float x, float y, float width, float height) {
        super(x, y, width, height);
        type = 4;
    }

    /**
     * Copies thrust_time, angle, rot_speed and the collected, started and occupied flags.
     * finished and thrust_timer are not copied, so the copy starts with finished false and
     * thrust_timer 0.
     */
    public JetPack clone() {
        JetPack temp = new JetPack(x, y, width, height);
        temp.thrust_time = this.thrust_time;
        temp.angle = this.angle;
        temp.rot_speed = this.rot_speed;
        temp.collected = this.collected;
        temp.started = this.started;
        temp.occupied = this.occupied;
        return temp;
    }
}
