/*
 * Reads and writes preference values through PrefsManager. The whiteboard flag reads false when
 * never stored, and the shortcut state is set to 1 by reset and 0 by clear.
 */
package unnamed;

/** Whiteboard (tutoring) switch and the desktop-shortcut state, kept in preferences. */
public class WhiteBoardConfig {
	private static final WhiteBoardConfig INSTANCE = new WhiteBoardConfig();

	public static WhiteBoardConfig getInstance() {
		return INSTANCE;
	}

	public boolean isWhiteBoard() {
		return PrefsManager.getInstance().getBoolean("is_white_board", false);
	}

	public void resetShortcutState() {
		PrefsManager.getInstance().putInt("shortcut_state", 1).commit();
	}

	public void clearShortcutState() {
		PrefsManager.getInstance().putInt("shortcut_state", 0).commit();
	}
}
