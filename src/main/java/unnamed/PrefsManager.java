/*
 * Reads and writes the app's "homework" shared preferences through one lazily created instance.
 * Reads go straight to the preferences. Puts collect into a single pending editor, which commit()
 * writes synchronously and then drops, so the next put starts a new editor. Values put but not yet
 * committed are not seen by the get methods.
 */
package unnamed;

import android.content.SharedPreferences;

import com.lorvifen.homework.application.LorvifenApplication;

/**
 * The app's preferences. A chain of put calls is written by commit().
 */
public class PrefsManager {
	private static PrefsManager instance;
	private SharedPreferences.Editor editor;

	public static synchronized PrefsManager getInstance() {
		if (instance == null) {
			instance = new PrefsManager();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return LorvifenApplication.getAppContext().getSharedPreferences("homework", 0);
	}

	private SharedPreferences.Editor editor() {
		if (editor == null) {
			editor = prefs().edit();
		}
		return editor;
	}

	public int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public PrefsManager putInt(String key, int value) {
		editor().putInt(key, value);
		return this;
	}

	public PrefsManager putString(String key, String value) {
		editor().putString(key, value);
		return this;
	}

	public PrefsManager putBoolean(String key, boolean value) {
		editor().putBoolean(key, value);
		return this;
	}

	public void commit() {
		// commit() with no pending puts does nothing.
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
