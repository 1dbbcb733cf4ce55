/*
 * Dims a view to half alpha on touch down and restores full alpha on up or cancel.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class ViewHelper {
	/** Half transparent while pressed; the touch still goes on to the view's click listener. */
	public static void addPressEffect(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int a = e.getActionMasked();
				if (a == MotionEvent.ACTION_DOWN) v.setAlpha(0.5f);
				else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
				// Returning false leaves the event unconsumed, so normal click handling runs.
				// Setting this listener replaces any touch listener already on the view.
				return false;
			}
		});
	}
}
