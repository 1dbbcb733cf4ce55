/*
 * Checks storage access. On KitKat and later it always answers true; before KitKat, either the
 * write or the read storage permission is enough.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
	/** From KitKat on, the app's own dirs and a picked Uri need no permission; before, the declared one counts. */
	public static boolean hasStoragePermission(Context context) {
		// The version check comes first, so the permission checks run only below KitKat.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				|| context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
