/*
 * Normalises a tab code: ANSWER and TUTORING pass through, and any other value, e.g. 0 or 15,
 * becomes HOME.
 */
package unnamed;

/**
 * Tab codes of MainActivity's "TARGET_TAB" extra.
 */
public class TabCodes {
	public static final int HOME = 10;
	public static final int ANSWER = 20;
	public static final int TUTORING = 30;

	public static int getTabCode(int code) {
		return code == ANSWER || code == TUTORING ? code : HOME;
	}
}
