package de.zalsarix.parknow.ar;

/**
 * Holds global AR objects.
 * 
 */
public final class ARContext {

	private ARContext() {
		throw new AssertionError();
	}

	/**
	 * Camera used for the AR projection.
	 */
	private static ARCamera	arCamera;

	/**
	 * Null until setARCamera is called; one camera is shared by all callers.
	 */
	public static ARCamera getARCamera() {
		return arCamera;
	}

	public static void setARCamera(final ARCamera camera) {
		ARContext.arCamera = camera;
	}
}
