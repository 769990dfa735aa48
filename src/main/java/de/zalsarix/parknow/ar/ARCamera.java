/*
 * Projects world directions onto screen pixels with a pinhole model. The viewing direction and
 * inclination set from the orientation sensor are subtracted from a target's bearing or
 * inclination, and the tangent of that angle is scaled by the focal distance dist.
 */
package de.zalsarix.parknow.ar;

/**
 * Camera attributes relevant for augmented reality.
 * 
 */
public class ARCamera {

	/**
	 * Device's display width.
	 */
	private int				width;
	/**
	 * Device's display height.
	 */
	private int				height;

	/**
	 * View angle of device screen (default: 45).
	 */
	private float			viewAngle;

	/**
	 * Distance between camera center and display.
	 */
	private float			dist;

	private static final float	DEFAULT_VIEW_ANGLE	= 45;

	private float				direction;

	private float				inclination;

	public ARCamera(final int displayWidth, final int displayHeight) {
		this(displayWidth, displayHeight, DEFAULT_VIEW_ANGLE);
	}

	public ARCamera(final int displayWidth, final int displayHeight, final float verticalViewAngle) {
		width = displayWidth;
		height = displayHeight;
		setViewAngle(verticalViewAngle);
	}

	public void setViewAngle(final float verticalViewAngle) {
		viewAngle = verticalViewAngle;
		// Focal distance in pixels from half the width; for width 1080 and 45 degrees it is 540 /
		// tan(22.5°) ≈ 1304.
		dist = (width / 2) / ((float) Math.tan(Math.toRadians(verticalViewAngle) / 2));
	}

	public void setDirection(final float degree) {
		direction = degree;
	}

	public float getDirection() {
		return direction;
	}

	public void setInclination(final float degree) {
		inclination = degree;
	}

	public float getInclination() {
		return inclination;
	}

	public int getDisplayHeight() {
		return height;
	}

	public int getDisplayWidth() {
		return width;
	}

	@Override
	public String toString() {
		return "ARCamera [width=" + width + ", height=" + height + ", viewAngle=" + viewAngle + ", dist=" + dist + "]";
	}

	public float projectY(final float targetInclination) {
		final float diff = inclination - targetInclination;
		final float y = (float) (Math.tan(Math.toRadians(diff)) * dist);
		return height / 2.0f + y;
	}

	public float projectX(final float angle) {
		double diff = Math.toRadians(direction) - Math.toRadians(angle);
		// atan2 wraps the difference into -180..180, so direction 10 and target 350 give 20
		// degrees, not -340; clamping to ±90 pins targets behind the camera far off screen.
		diff = Math.atan2(Math.sin(diff), Math.cos(diff));
		float alpha = (float) Math.toDegrees(diff);
		if (alpha > 90) {
			alpha = 90;
		}
		else if (alpha < -90) {
			alpha = -90;
		}
		final float x = (float) (Math.tan(Math.toRadians(-alpha)) * dist);
		return width / 2 + x;
	}
}
