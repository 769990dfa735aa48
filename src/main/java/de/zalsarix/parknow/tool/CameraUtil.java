package de.zalsarix.parknow.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * Some helper tools for handling cameras
 */
public final class CameraUtil {

    /**
     * Private constructor to prevent initialization!
     */
    private CameraUtil() {
        throw new AssertionError();
    }

    /**
     * Check if the device has a camera intended for easy photos (i.e. one on the rear of the device)
     *
     * @param context a {@link android.content.Context} object
     * @return true if there is a camera intended for easy photos, false otherwise
     */
    @SuppressWarnings("deprecation")
    public static boolean hasRearCamera(Context context) {

        // Assumes a usable camera until the checks below disprove it.
        boolean cameras = true; // there is/are camera(s)

        if (Camera.getNumberOfCameras() == 0) cameras = false; // no cameras on the device

        // If there is exactly one camera and the device reports a front camera, that camera is
        // taken to be the front one. With two or more cameras, the result is always true.
        if (Camera.getNumberOfCameras() == 1 &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
            // the only camera is a front camera.
            cameras = false;

        return cameras;
    }

}
