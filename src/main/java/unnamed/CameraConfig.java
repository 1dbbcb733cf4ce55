/*
 * Holds the camera screen's views, filled through the Builder and read by CameraControllerImpl,
 * which skips every part left null.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvifen.homework.view.CameraOverlay;
import com.lorvifen.homework.view.FlashTorchView;

/** The camera screen's views that CameraControllerImpl drives. */
public class CameraConfig {
	ImageView shutterButton;
	CameraOverlay overlay;
	CheckBox guideLine;
	FlashTorchView flashTorchView;

	public static class Builder {
		private final CameraConfig config = new CameraConfig();

		public Builder setShutterButton(ImageView v) {
			config.shutterButton = v;
			return this;
		}

		public Builder setOverlay(CameraOverlay v) {
			config.overlay = v;
			return this;
		}

		public Builder setGuideLine(CheckBox check, TextView text) {
			config.guideLine = check;
			return this;
		}

		public Builder setFlashTorchView(FlashTorchView v) {
			config.flashTorchView = v;
			return this;
		}

		/**
		 * Returns the same object the setters filled, so calling build() twice gives the same
		 * instance.
		 */
		public CameraConfig build() {
			return config;
		}
	}
}
