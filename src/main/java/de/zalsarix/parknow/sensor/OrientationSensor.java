/*
 * Turns raw device sensor events into a compass heading in degrees and forwards each heading to
 * registered OrientationListeners. setEnabled registers or unregisters this object with the
 * SensorManager for the accelerometer and magnetometer. onSensorChanged turns each reading into an
 * azimuth and adjusts it for screen rotation. It then low-pass filters that azimuth into the
 * azimuth field, which carries state from one event to the next. The filtered value is then sent
 * to every listener.
 */
package de.zalsarix.parknow.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class OrientationSensor implements SensorEventListener {

    /**
     * This equals 180/π, about 57.2958 degrees per radian.
     */
    private static final float RAD2DEG = 360f / (float) (2f * Math.PI);

    private final Context context;

    private final List<OrientationListener> listenersOrienation = new ArrayList<OrientationListener>(1);
    private Sensor sensorAccelerometer;
    private Sensor sensorMagnetometer;
    private Sensor sensorRotationVector;
    private Sensor sensorOrientation;
    private boolean enabled;

    private final float[] mLastAccelerometer = new float[3];
    private final float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;

    private final float[] mROrientation = new float[9];
    private final float[] mOrientation = new float[3];
    private final float[] mRRotation = new float[9];
    private final float[] mRotation = new float[3];

    private float azimuth;
    /**
     * Each new reading moves the stored azimuth 5% of the way toward the target, which smooths out
     * sensor jitter.
     */
    private final float kFilteringFactor = 0.05f;

    public OrientationSensor(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        // Repeated calls with the same state return early, so listeners are never registered
        // twice.
        if (enabled == this.enabled) {
            return;
        }
        SensorManager sm;
        sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (enabled) {
            if (sensorAccelerometer == null) {
                sensorAccelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            sm.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);

            if (sensorMagnetometer == null) {
                sensorMagnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
            sm.registerListener(this, sensorMagnetometer, SensorManager.SENSOR_DELAY_UI);
            // The flags are cleared so that no heading is computed from readings left over before
            // the sensors were last disabled.
            mLastAccelerometerSet = false;
            mLastMagnetometerSet = false;
        } else {
            sm.unregisterListener(this);
        }
        this.enabled = enabled;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        fireAccuracyChanged(accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float newAzth;

        if (event.sensor == sensorRotationVector) {
            // The rotation vector is converted to a matrix, and its first orientation angle in
            // radians is scaled to degrees.
            getRotationMatrixFromVector(mRRotation, event.values);
            SensorManager.getOrientation(mRRotation, mRotation);
            newAzth = mRotation[0] * RAD2DEG;
        } else if (event.sensor == sensorOrientation) {
            newAzth = event.values[0];
        } else {

            if (event.sensor == sensorAccelerometer) {
                System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
                mLastAccelerometerSet = true;
            } else if (event.sensor == sensorMagnetometer) {
                System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
                mLastMagnetometerSet = true;
            }
            // A heading needs both an accelerometer and a magnetometer reading, so events are
            // ignored until each has arrived at least once after enabling.
            if (!mLastAccelerometerSet || !mLastMagnetometerSet) {
                return;
            }

            SensorManager.getRotationMatrix(mROrientation, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mROrientation, mOrientation);

            // getOrientation gives azimuth in radians, roughly from -π to π, so this yields about
            // -180 to 180 degrees.
            newAzth = (float) Math.toDegrees(mOrientation[0]);
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The heading is shifted by the screen's rotation so that it matches what the user sees on
        // the display; for example, a reading of 10 degrees with the screen turned 90 degrees
        // becomes 100.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                newAzth += 90f;
                break;
            case Surface.ROTATION_270:
                newAzth -= 90f;
                break;
            case Surface.ROTATION_180:
                newAzth += 180f;
                break;
        }
        // Handle the wrap-around between 0 and 360 degrees before filtering
        float targetAzth;
        // The jump to the new reading is kept within 180 degrees, so the filter turns the short
        // way round. For example, azimuth -170 and new 170 give a difference of 340; azimuth
        // becomes 190, the target stays 170, and the filtered result is 170*0.05+190*0.95 = 189.
        if (newAzth - azimuth > 180) {
            targetAzth = newAzth - 360f;
            if (targetAzth < 0) {
                azimuth += 360f;
                targetAzth = newAzth;
            }
        } else if (newAzth - azimuth < -180) {
            targetAzth = newAzth + 360f;
            if (targetAzth > 360f) {
                azimuth -= 360f;
                targetAzth = newAzth;
            }
        } else {
            targetAzth = newAzth;
        }
        // The stored azimuth is not reduced to a fixed range, so listeners can receive values
        // below 0 or above 360.
        this.azimuth = targetAzth * kFilteringFactor + azimuth * (1 - kFilteringFactor);
        fireOrientationChanged(this.azimuth);
    }

    public void addOrientationListener(OrientationListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener may not be null!");
        }
        // Removing before adding keeps each listener in the list only once.
        listenersOrienation.remove(listener);
        listenersOrienation.add(listener);
    }

    public void removeOrientationListener(OrientationListener listener) {
        listenersOrienation.remove(listener);
    }


    private void fireOrientationChanged(float newOrientation) {
        for (OrientationListener l : listenersOrienation) {
            l.onOrientationChanged(newOrientation);
        }
    }

    private void fireAccuracyChanged(int newAccuracy) {
        for (OrientationListener l : listenersOrienation) {
            l.onAccuracyChanged(newAccuracy);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Helper method for the rotation-vector sensor  used to compute the rotation matrix from the rotation vector.
     */
    private static void getRotationMatrixFromVector(float[] R, float[] rotationVector) {
        float q0;
        // The first three values are the vector part of a unit quaternion, and a fourth value, if
        // present, is its scalar part.
        final float q1 = rotationVector[0];
        final float q2 = rotationVector[1];
        final float q3 = rotationVector[2];

        if (rotationVector.length == 4) {
            q0 = rotationVector[3];
        } else {
            // Without a fourth value, the scalar part is taken from the unit-length rule and
            // clamped to 0 when rounding makes it negative.
            q0 = 1 - q1 * q1 - q2 * q2 - q3 * q3;
            if (q0 > 0) {
                q0 = (float) Math.sqrt(q0);
            } else {
                q0 = 0;
            }
        }
        final float sq_q1 = 2 * q1 * q1;
        final float sq_q2 = 2 * q2 * q2;
        final float sq_q3 = 2 * q3 * q3;
        final float q1_q2 = 2 * q1 * q2;
        final float q3_q0 = 2 * q3 * q0;
        final float q1_q3 = 2 * q1 * q3;
        final float q2_q0 = 2 * q2 * q0;
        final float q2_q3 = 2 * q2 * q3;
        final float q1_q0 = 2 * q1 * q0;

        // A 9-element array receives a 3x3 matrix and a 16-element array a 4x4 matrix with a zero
        // translation; an array of any other length is left unchanged.
        if (R.length == 9) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;

            R[3] = q1_q2 + q3_q0;
            R[4] = 1 - sq_q1 - sq_q3;
            R[5] = q2_q3 - q1_q0;

            R[6] = q1_q3 - q2_q0;
            R[7] = q2_q3 + q1_q0;
            R[8] = 1 - sq_q1 - sq_q2;
        } else if (R.length == 16) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;
            R[3] = 0.0f;

            R[4] = q1_q2 + q3_q0;
            R[5] = 1 - sq_q1 - sq_q3;
            R[6] = q2_q3 - q1_q0;
            R[7] = 0.0f;

            R[8] = q1_q3 - q2_q0;
            R[9] = q2_q3 + q1_q0;
            R[10] = 1 - sq_q1 - sq_q2;
            R[11] = 0.0f;

            R[12] = R[13] = R[14] = 0.0f;
            R[15] = 1.0f;
        }
    }
}
