package com.gardevio.fluffles.entities;

public class Fluffle extends BaseObject {

	public Boolean spiked = false; //set when a spike touches this fluffle

	public Fluffle() {
		super();
		type = 1;
	}

	public Fluffle(float x, float y, float width, float height) {
		super(x, y, width, height);
		type = 1;
	}

	public Fluffle clone() {
		Fluffle temp = ConvertToFluffle();
		temp.rot_speed = rot_speed;
		temp.name = name;
		temp.spiked = spiked;
		return temp;
	}

	/**
	 * A plain BaseObject copy, without the spiked flag.
	 */
	public BaseObject ConvertToBaseObJ() {
		return super.clone();
	}
}
