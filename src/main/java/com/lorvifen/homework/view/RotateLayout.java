/*
 * Frame that turns its content by the negated angle.
 */
package com.lorvifen.homework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Turns its content; the angle counts counter-clockwise, so CameraActivity's setAngle(90) for a device at 90 matches the icons' -90. */
public class RotateLayout extends FrameLayout {
	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAngle(int angle) {
		// The remainder keeps the angle within one turn: 450 gives -90, and -90 gives 90.
		setRotation(-(angle % 360));
	}
}
