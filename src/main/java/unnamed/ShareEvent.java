/*
 * An immutable pair of platform number and done flag, read by ShareDialog.onEvent, where platform
 * 0 means the pending platform is used.
 */
package unnamed;

/** Result of a share made outside the app's result flow. */
public class ShareEvent {
	public final int platform;
	public final boolean done;

	public ShareEvent(int platform, boolean done) {
		this.platform = platform;
		this.done = done;
	}
}
