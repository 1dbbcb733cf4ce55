/*
 * Holds one process-wide orientation value, 0 until set. It also asks the old camera API how many
 * cameras exist; any count above zero means a camera.
 */
package com.lorvifen.homework.camera;

/** The device orientation for the next shot, and whether the device has a camera. */
@SuppressWarnings("deprecation")
public class CameraManager {
	private static int orientation;

	public static void setOrientation(int o) {
		orientation = o;
	}

	public static int getOrientation() {
		return orientation;
	}

	public static boolean hasCamera() {
		return android.hardware.Camera.getNumberOfCameras() > 0;
	}
}
