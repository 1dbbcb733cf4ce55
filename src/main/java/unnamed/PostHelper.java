/*
 * Replies are blocked when there is no post or the post is marked as spam.
 */
package unnamed;

import com.lorvifen.homework.basicclass.Post;

public class PostHelper {
	public static boolean isReplyDisabled(Post post) { return post == null || post.isSpam(); }
}
