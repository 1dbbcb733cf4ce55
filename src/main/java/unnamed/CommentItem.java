/*
 * Holds one comment built from server JSON; after construction only the accept status can change.
 */
package unnamed;

import com.lorvifen.homework.basicclass.User;
import org.json.JSONObject;

/** One comment (reply) on a post, from the server's JSON. */
public class CommentItem {
	private long commentId;
	private String content, imageUrl;
	private int acceptStatus;
	private User user;

	public CommentItem(JSONObject o) {
		// The opt getters never throw: missing fields become 0 or the empty string.
		commentId = o.optLong("comment_id");
		content = o.optString("content");
		acceptStatus = o.optInt("accept_status");
		imageUrl = o.optString("image_url");
		JSONObject u = o.optJSONObject("user");
		// The nested user object is mapped through Gson; without one an empty User is used, so
		// getUser never returns null.
		user = u == null ? new User() : ResponseParser.GSON.fromJson(u.toString(), User.class);
	}

	public long getCommentId() { return commentId; }
	public User getUser() { return user; }
	public String getContent() { return content; }
	public int getAcceptStatus() { return acceptStatus; }
	public void setAcceptStatus(int v) { acceptStatus = v; }
	public String getImageUrl() { return imageUrl; }
}
