/*
 * Callback pair through which OrientationSensor reports a smoothed azimuth in degrees and changes
 * in sensor accuracy.
 */
package de.zalsarix.parknow.sensor;

public interface OrientationListener {
    public void onOrientationChanged(float newOrientationInDegree);
    public void onAccuracyChanged(int newAccuary);
}
