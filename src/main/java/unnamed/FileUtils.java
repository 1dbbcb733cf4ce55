/*
 * Resolves app storage directories: pictures go to app-specific external storage, with internal
 * files as the fallback, and temporary files go to the internal cache.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	public static String getPictureDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) dir = context.getFilesDir();
		// Makes sure the folder exists before its path is returned.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** null when there is no cache storage. */
	public static String getTempDir(Context context) {
		File dir = context.getCacheDir();
		return dir == null ? null : dir.getAbsolutePath();
	}
}
