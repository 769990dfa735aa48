/*
 * Callback for bearing and pitch updates and for sensor accuracy changes.
 */
package de.zalsarix.parknow.ar.sensor;

public interface AROrientationListener {
	void onOrientationChanged(final float aBearing, final float aPitch);
	
void onAccuracyChanged(final int aAccuracy);
}
