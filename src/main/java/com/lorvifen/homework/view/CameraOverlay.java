/*
 * Transparent view laid over the camera preview; when switched on through setLinesVisible, it
 * draws two vertical and two horizontal lines that split it into thirds.
 */
package com.lorvifen.homework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Drawn over the camera preview: 3x3 guide lines when they are switched on. */
public class CameraOverlay extends View {
	private final Paint paint = new Paint();
	private boolean linesVisible;

	public CameraOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x99FFFFFF);
		// The stroke is 2 dp converted to pixels, so 6 px at density 3.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setLinesVisible(boolean visible) {
		linesVisible = visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!linesVisible) return;
		float w = getWidth(), h = getHeight();
		// i = 1 and 2 place lines at one and two thirds; on a view 900 px wide, that is x = 300
		// and x = 600.
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
			canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
		}
	}
}
