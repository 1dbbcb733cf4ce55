/*
 * Frame holding the flash CheckBox, which it rotates to follow the device orientation read from
 * CameraManager.
 */
package com.lorvifen.homework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.homework.vv.R;
import com.lorvifen.homework.camera.CameraManager;

/** Holds the flash CheckBox (child id cbFlash), which CameraControllerImpl drives. */
public class FlashTorchView extends FrameLayout {
	public FlashTorchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Turns the CheckBox against the device like the camera icons (device 90 -> -90, 270 -> 90). Posted: the
	 * caller sets CameraManager's orientation right after calling this. */
	public void refreshRotation() {
		post(new Runnable() {
			@Override
			public void run() {
				int o = CameraManager.getOrientation();
				// Every other angle is simply negated: 0 stays 0 and 180 becomes -180.
				findViewById(R.id.cbFlash).setRotation(o == 270 ? 90 : -o);
			}
		});
	}
}
