/*
 * A holder with getters only; its package-visible fields have no setters.
 */
package unnamed;

/** Whether asking for help is possible now, and the teacher option's text. */
public class SeekHelpInfo {
	boolean available;
	int tipsType;
	String teacherText;

	public boolean isAvailable() { return available; }
	public int getTipsType() { return tipsType; }
	public String getTeacherText() { return teacherText; }
}
