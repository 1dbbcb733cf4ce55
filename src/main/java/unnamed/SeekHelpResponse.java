/*
 * Wraps one SeekHelpInfo; getSeekHelpInfo is null until the field is filled.
 */
package unnamed;

/** Data of /post/get_seek_help_info/. */
public class SeekHelpResponse {
	SeekHelpInfo seekHelpInfo;

	public SeekHelpInfo getSeekHelpInfo() { return seekHelpInfo; }
}
