/*
 * Contract of the in-app camera: open it on a preview surface, restart the preview when the
 * surface changes, release it, and report shots through PictureCallback or a hand-over through
 * ShutterCallback.
 */
package unnamed;

import android.view.SurfaceHolder;

public interface CameraController {
	void setPictureCallback(PictureCallback callback);

	void setShutterCallback(ShutterCallback callback);

	boolean isCameraOpen();

	void release();

	void openCamera(SurfaceHolder holder);

	void onSurfaceChanged(int width, int height);

	interface PictureCallback {
		void onPictureTaken(byte[] data, int orientation);
	}

	/** The controller can't take the shot itself (no camera, failure): hand it to the system camera. */
	interface ShutterCallback {
		void onShutter();
	}
}
