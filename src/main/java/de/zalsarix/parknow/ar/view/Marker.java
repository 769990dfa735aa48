package de.zalsarix.parknow.ar.view;

import android.content.Context;
import android.location.Location;
import android.view.View;

import de.zalsarix.parknow.ar.ARUtil;

/**
 * A Marker for AR.
 */
public class Marker extends View {

	private       Location location;
	private       float    dir;
	private       float    inclination;

	public Marker(Context context) {
		super(context);
	}

	public Location getLocation() {
		return this.location;
	}

	/**
	 * Horizontal angle of the marker in respect to the location of the user.
	 */
	public float getDirFromCurrentLocation() {
		return this.dir;
	}

	/**
	 * Vertical angle of the marker in respect to the location of the user.
	 */
	public float getInclinationFromCurrentLocation() {
		return this.inclination;
	}

	/**
	 * {@link Location} this Marker corresponds to.
	 * @param location {@link Location}
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Calculates direction and inclination of this marker seen from the user.
	 * @param location {@link Location} The current location of the user.
	 */
	public void update(Location location) {
		if (location == null) {
			// NaN marks the direction as unknown when there is no user location.
			this.dir = Float.NaN;
			this.inclination = 0;
		} else {
			// setLocation must have been called before update.
			this.dir = ARUtil.getBearingFromTo(location, this.location);
			this.inclination = ARUtil.getInclinationFromTo(location, this.location);
		}
	}

	public void markerLayout(int l, int t, int r, int b) {
		this.layout(l, t, r, b);
	}
}
