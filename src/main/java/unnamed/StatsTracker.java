/*
 * Records events by logging each name at debug level under the StatsTracker tag; track and
 * onEventRes both end in onEvent.
 */
package unnamed;

import android.content.Context;

import com.lorvifen.homework.application.LorvifenApplication;

/**
 * Stand-in for the outside analytics service, which is not rebuilt: it logs each event.
 */
public class StatsTracker {
	public static void onEvent(String event, Context context) {
		Logger.debug("StatsTracker", event);
	}

	public static void track(String event, Context context) {
		onEvent(event, context);
	}

	public static void onEventRes(int stringResId, Context context) {
		// The resource id is resolved with the application context, not the one passed in.
		onEvent(LorvifenApplication.getAppContext().getString(stringResId), context);
	}
}
