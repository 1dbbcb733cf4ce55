/*
 * Reports whether the device has an active, connected network, using the application context so
 * callers need none; isNetworkAvailable gives the same answer.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvifen.homework.application.LorvifenApplication;

public class NetworkUtils {
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) LorvifenApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable() {
		return isConnected();
	}
}
