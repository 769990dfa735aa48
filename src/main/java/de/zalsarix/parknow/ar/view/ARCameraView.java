/*
 * Shows the device camera's live preview on this surface and publishes an ARCamera sized to the
 * surface for other views. The surface callbacks drive it: creation opens the camera and binds it
 * to the holder, a size change picks a preview size and restarts the preview, and destruction
 * stops and releases the camera.
 */
package de.zalsarix.parknow.ar.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.zalsarix.parknow.ar.ARCamera;
import de.zalsarix.parknow.ar.ARContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display camera feed.
 */
public class ARCameraView extends SurfaceView implements SurfaceHolder.Callback {

	private final Logger log = LoggerFactory.getLogger(ARCameraView.class);

	private SurfaceHolder    holder;
	private Camera physCamera;

	public ARCameraView(Context context) {
		super(context);
		this.init();
	}

	public ARCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init() {
		try {
			this.holder = this.getHolder();
			this.holder.addCallback(this);
		} catch (Exception e) {
			this.log.debug(e.getLocalizedMessage(), e);
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Releasing first means a repeated creation does not leave an earlier camera held.
			this.releaseCamera();
			this.physCamera = Camera.open();
			this.physCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			this.log.debug(e.getLocalizedMessage(), e);
			this.releaseCamera();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.releaseCamera();
	}

	private void releaseCamera() {
		if (this.physCamera != null) {
			try {
				this.physCamera.stopPreview();
			} catch (Exception e) {
				this.log.debug(e.getLocalizedMessage(), e);
			}

			// A separate try lets release run even if stopPreview throws, and nulling the field
			// afterwards makes repeated calls do nothing.
			try {
				this.physCamera.release();
			} catch (Exception e) {
				this.log.debug(e.getLocalizedMessage(), e);
			}

			this.physCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		Camera.Parameters parameters;
		try {
			// If opening failed in surfaceCreated, the camera is null here and the outer catch
			// logs the exception.
			parameters = this.physCamera.getParameters();
			try {

				// camera size

				int bestWidth = 0, bestHeight = 0;

				List<Camera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
				float preferedRatio = (float) w / h;
				float cameraRatio = 0f;
				for (Camera.Size cameraSize : cameraSizes) {
					float newRatio = (float) cameraSize.width / cameraSize.height;
					// Because cameraRatio starts at 0, the ratio test reduces to newRatio >=
					// cameraRatio. For a 1280x720 surface, 640x480 is taken first, 1280x720 then
					// replaces it, and 1920x1080 is skipped as wider than 1280.
					if (preferedRatio - newRatio <= preferedRatio - cameraRatio && cameraSize.width <= w && cameraSize.width >= bestWidth) {
						bestWidth = cameraSize.width;
						bestHeight = cameraSize.height;
						cameraRatio = newRatio;
					}
				}

				// When no listed size fits within the surface width, a fixed 480x320 is used.
				if (bestWidth == 0 || bestHeight == 0) {
					bestHeight = 320;
					bestWidth = 480;
				}

				parameters.setPreviewSize(bestWidth, bestHeight);

			} catch (Exception e) {
				this.log.debug(e.getLocalizedMessage(), e);
				parameters.setPreviewSize(480, 320);
			}

			// Android expects the preview to be stopped before its size is changed.
			this.physCamera.stopPreview();
			// ARCompass reads this camera back from ARContext when it draws.
			ARContext.setARCamera(new ARCamera(w, h));
			this.physCamera.setParameters(parameters);
			this.physCamera.startPreview();
		} catch (Exception e) {
			this.log.error(e.getLocalizedMessage(), e);
		}

	}
}
