/*
 * Looks up saved posts and their source questions in the signed-in user's local store, opening it
 * on each call through LocalDbManager.forUser.
 */
package unnamed;

import android.content.Context;
import com.lorvifen.homework.basicclass.Post;
import com.lorvifen.homework.basicclass.Question;

/** Reads saved posts and the questions they were made from. */
public class QuestionRepository {
	private static final QuestionRepository INSTANCE = new QuestionRepository();

	public static QuestionRepository getInstance() { return INSTANCE; }

	public Question getQuestion(Post post, Context c) {
		// No post, or no stored row for it, gives null.
		return post == null ? null : LocalDbManager.forUser(c).getQuestion(post.getPostId());
	}

	public Post getPost(long postId, Context c) { return LocalDbManager.forUser(c).getPost(postId); }
}
