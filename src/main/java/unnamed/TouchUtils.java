/*
 * Hit-tests a motion event against a view in raw screen coordinates, so the view need not be the
 * one receiving the event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class TouchUtils {
	/** True when the event's screen position lies inside the view's on-screen rectangle. */
	public static boolean isTouchInside(View v, MotionEvent e) {
		if (v == null)
			return false;
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		float x = e.getRawX(), y = e.getRawY();
		// Left and top edges count as inside and right and bottom do not: a view at x 100 and
		// width 50 accepts 100 up to, but not, 150.
		return x >= l[0] && x < l[0] + v.getWidth() && y >= l[1] && y < l[1] + v.getHeight();
	}
}
