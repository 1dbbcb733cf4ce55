/*
 * Drives hardware camera 0 for the camera screen. The constructor wires the shutter button, the
 * flash CheckBox and the guide-line switch from CameraConfig. openCamera starts the preview on a
 * surface, and takePicture shoots and reports the JPEG through PictureCallback. A failure to open
 * or to shoot, or a shot with no open camera, calls ShutterCallback instead. The camera stays held
 * until release().
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.homework.vv.R;
import com.lorvifen.homework.camera.CameraManager;

import java.util.List;

/** The in-app camera on android.hardware.Camera; when it can't shoot, the ShutterCallback hands over. */
@SuppressWarnings("deprecation")
public class CameraControllerImpl implements CameraController {
	private static final String TAG = "CameraController";
	private final CameraConfig config;
	private final Context context;
	private CheckBox flashCheck;
	private Camera camera;
	/**
	 * Set while a shot is in flight so repeated taps are ignored; the picture callback, a failure
	 * and release() clear it.
	 */
	private boolean shooting;
	/**
	 * Mount angle of camera 0's sensor, saved in openCamera and used to rotate the JPEG.
	 */
	private int sensorOrientation;
	private PictureCallback pictureCallback;
	private ShutterCallback shutterCallback;

	public CameraControllerImpl(final CameraConfig config, Context context) {
		this.config = config;
		this.context = context;
		if (config.shutterButton != null) config.shutterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		if (config.flashTorchView != null) {
			flashCheck = (CheckBox) config.flashTorchView.findViewById(R.id.cbFlash);
			flashCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean on) {
					setTorch(on);
				}
			});
		}
		if (config.guideLine != null && config.overlay != null) {
			// The overlay starts in step with the switch's current state.
			config.overlay.setLinesVisible(config.guideLine.isChecked());
			config.guideLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean on) {
					config.overlay.setLinesVisible(on);
				}
			});
		}
	}

	@Override
	public void setPictureCallback(PictureCallback callback) {
		pictureCallback = callback;
	}

	@Override
	public void setShutterCallback(ShutterCallback callback) {
		shutterCallback = callback;
	}

	@Override
	public boolean isCameraOpen() {
		return camera != null;
	}

	@Override
	public void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open(0);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			sensorOrientation = info.orientation;
			// The display rotation constant times 90 gives degrees, so ROTATION_90 (1) gives 90; a
			// context that is not an Activity counts as 0.
			int screen = context instanceof Activity ? ((Activity) context).getWindowManager().getDefaultDisplay().getRotation() * 90 : 0;
			// A sensor at 90 gives 90 with the screen at 0 and 0 with the screen at 90; adding 360
			// keeps the result non-negative when the screen angle is the larger one.
			camera.setDisplayOrientation((info.orientation - screen + 360) % 360);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// The flash can only be set once a camera is open, so a box checked before opening is
			// applied here.
			if (flashCheck != null && flashCheck.isChecked()) setTorch(true);
		} catch (Exception e) {
			Logger.error(TAG, "open camera failed: " + e);
			// A partly opened camera is freed before the hand-over.
			release();
			handOver();
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		if (camera == null) return;
		try {
			// Restarting lets the preview pick up the new surface; errors are only logged.
			camera.stopPreview();
			camera.startPreview();
		} catch (Exception e) {
			Logger.error(TAG, "restart preview failed: " + e);
		}
	}

	@Override
	public void release() {
		if (camera == null) return;
		try {
			// A stopPreview failure is ignored so that release() always frees the camera and
			// clears the handle.
			camera.stopPreview();
		} catch (Exception ignored) {
		}
		camera.release();
		camera = null;
		shooting = false;
	}

	private void takePicture() {
		if (shooting) return;
		if (camera == null) {
			handOver();
			return;
		}
		try {
			shooting = true;
			Camera.Parameters p = camera.getParameters();
			// A sensor at 90 gives 0 with the device at 270 and 180 with the device at 90.
			p.setRotation((sensorOrientation + CameraManager.getOrientation()) % 360); // upright JPEG (pixels or EXIF)
			camera.setParameters(p);
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera cam) {
					shooting = false;
					// Reports the device orientation at the moment the picture arrives, which can
					// differ from the one used for setRotation.
					if (pictureCallback != null) pictureCallback.onPictureTaken(data, CameraManager.getOrientation());
				}
			});
		} catch (Exception e) {
			shooting = false;
			Logger.error(TAG, "take picture failed: " + e);
			handOver();
		}
	}

	private void handOver() {
		if (shutterCallback != null) shutterCallback.onShutter();
	}

	private void setTorch(boolean on) {
		if (camera == null) return;
		try {
			Camera.Parameters p = camera.getParameters();
			List<String> modes = p.getSupportedFlashModes();
			String light = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
			p.setFlashMode(on ? light : Camera.Parameters.FLASH_MODE_OFF); // a device without torch lights on the shot
			camera.setParameters(p);
		} catch (Exception e) {
			Logger.error(TAG, "flash failed: " + e);
		}
	}
}
