/*
 * Shows toasts on the application context, so callers need no Context; show, showShort and
 * showInfo all use the short duration and showLong the long one.
 */
package unnamed;

import android.widget.Toast;

import com.lorvifen.homework.application.LorvifenApplication;

public class ToastUtils {
	public static void show(String msg) {
		Toast.makeText(LorvifenApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(String msg) {
		show(msg);
	}

	public static void showInfo(String msg) {
		show(msg);
	}

	public static void showLong(String msg) {
		Toast.makeText(LorvifenApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
	}
}
