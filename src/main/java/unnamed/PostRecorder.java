/*
 * Stores the question under the post's id in the signed-in user's local store, replacing any
 * earlier question saved for that post.
 */
package unnamed;

import android.content.Context;
import com.lorvifen.homework.basicclass.Post;
import com.lorvifen.homework.basicclass.Question;

/** Remembers which question a submitted post was made from. */
public class PostRecorder {
	public static void record(Question q, Post p, Context c) { LocalDbManager.forUser(c).saveQuestion(p.getPostId(), q); }
}
