package com.gardevio.fluffles.entities;

/**
 * The in-game view position and zoom, tweened through TweenableCamera.
 */
public class Camera {
	public float x;
	public float y;
	public float zoom;
	public float alpha = 1;

	public Camera(float x, float y, float zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}
}
