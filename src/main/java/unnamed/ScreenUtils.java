/*
 * Gives the screen width in pixels, and a dp conversion that forwards to ViewUtils with the
 * argument order swapped.
 */
package unnamed;

import android.content.Context;

public class ScreenUtils {
	public static int getScreenWidth(Context c) {
		return c.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(int dp, Context c) {
		return ViewUtils.dpToPx(c, dp);
	}
}
