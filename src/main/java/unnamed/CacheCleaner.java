/*
 * Releases the picture data that ImageLoader keeps by setting it to null.
 */
package unnamed;

/** Drops the picture bytes held between screens. */
public class CacheCleaner {
	public static void clear() {
		ImageLoader.setImageData(null);
	}
}
