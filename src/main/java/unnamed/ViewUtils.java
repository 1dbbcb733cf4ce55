/*
 * Converts sizes against the screen's display metrics.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class ViewUtils {
	/** True when the view's measured height is more than the screen's. */
	public static boolean isViewOverflowing(Context c, View v) {
		return v.getMeasuredHeight() > c.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(Context c, int dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}
}
