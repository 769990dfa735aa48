/*
 * Keeps a list of Marker views that are not attached as children and draws them itself.
 * updateViews refreshes each marker's direction and inclination from the user's location. It
 * projects them through the ARCamera and lays each marker out at the resulting pixel, which the
 * marker's draw uses as its anchor.
 */
package de.zalsarix.parknow.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import de.zalsarix.parknow.ar.ARCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * All marker are layouted here.
 */
public class MarkerLayout extends View {

	private final List<Marker> views = new ArrayList<Marker>();

	public MarkerLayout(Context context) {
		super(context);
	}

	public MarkerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		for (int i = 0; i < this.views.size(); i++) {
			this.views.get(i).draw(canvas);
		}
	}

	public List<Marker> getMarkers() {
		// Returns a new list, so callers cannot change the internal one.
		return new ArrayList<Marker>(this.views);
	}

	public void addARView(Marker marker) {
		this.views.add(marker);
	}

	public void removeARView(Marker marker) {
		this.views.remove(marker);
	}

	public void removeAllARViews() {
		this.views.clear();
	}

	/**
	 * Calculate pixels of {@link Marker}.
	 *
	 * @param camera   {@link ARCamera}
	 * @param location {@link Location} of user (used to recalculate views positions).
	 */
	public void updateViews(ARCamera camera, Location location) {

		if (camera == null) {
			return;
		}

		for (Marker view : this.views) {

			// Without a location, each marker keeps its previous angles.
			if (location != null) {
				view.update(location);
			}

			float x = camera.projectX(view.getDirFromCurrentLocation());
			// A NaN projection ends the whole pass, so markers later in the list keep their old
			// positions.
			if (Float.isNaN(x)) {
				return;
			}

			float y = camera.projectY(view.getInclinationFromCurrentLocation());
			if (Float.isNaN(y)) {
				return;
			}

			view.markerLayout((int) x, (int) y, view.getBottom(), view.getRight());
		}
	}

}
