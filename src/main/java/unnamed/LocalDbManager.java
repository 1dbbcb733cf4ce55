/*
 * Stores the signed-in user's posts, collections, video paths and post-to-question links as JSON
 * text in a per-user SQLite file. Every read goes through get(), which returns the first column of
 * the first row as a string. Every write goes through put(), which inserts with
 * replace-on-conflict. Both close the helper afterwards. Objects are turned to and from JSON with
 * ResponseParser.GSON, so the stored text follows its underscore field naming.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.baidu.homework.vv.R;
import com.lorvifen.homework.basicclass.Collection;
import com.lorvifen.homework.basicclass.Post;
import com.lorvifen.homework.basicclass.Question;
import com.lorvifen.homework.utils.UserInfo;

/** The user's local store, SQLite file "<dbName>_<userId>"; each call opens the file and closes it again. */
public class LocalDbManager extends SQLiteOpenHelper {
	/**
	 * Schema version 1, so onCreate runs only when the file is first created.
	 */
	private LocalDbManager(Context c, String name) { super(c, name, null, 1); }

	/**
	 * dbName "homework" with userId 42 gives the file homework_42, which keeps each user's data in
	 * a separate file.
	 */
	public static LocalDbManager open(Context c, String dbName, int userId) {
		return new LocalDbManager(c, dbName + "_" + userId);
	}

	/** The store of the signed-in user. */
	static LocalDbManager forUser(Context c) { return open(c, c.getString(R.string.db_name), UserInfo.getInstance().userID); }

	@Override public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE posts(post_id INTEGER PRIMARY KEY, json TEXT)");
		db.execSQL("CREATE TABLE replies(post_id INTEGER, reply_id INTEGER)");
		// The ids and delete_status are copied out of the JSON into columns so rows can be looked
		// up without parsing it.
		db.execSQL("CREATE TABLE collections(id INTEGER PRIMARY KEY, question_id INTEGER, post_id INTEGER, delete_status INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE videos(question_id INTEGER, type INTEGER, path TEXT)");
		db.execSQL("CREATE TABLE question_posts(post_id INTEGER PRIMARY KEY, question_id INTEGER, json TEXT)");
	}

	@Override public void onUpgrade(SQLiteDatabase db, int from, int to) {}

	private String get(String sql, Object... args) {
		String[] a = new String[args.length];
		// Every argument is bound as text, so a long 7 becomes "7"; the INTEGER columns' affinity
		// still lets it match numerically.
		for (int i = 0; i < a.length; i++) a[i] = String.valueOf(args[i]);
		Cursor c = getReadableDatabase().rawQuery(sql, a);
		try {
			// Only the first row counts. No row gives null, and Gson turns a null string into a
			// null object.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
			close();
		}
	}

	private void put(String table, Object... kv) {
		ContentValues v = new ContentValues();
		// kv must alternate column name and value, and each value is stored in its string form.
		for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
		// CONFLICT_REPLACE makes a save with an existing primary key overwrite that row; replies
		// has no key, so each addReply adds another row.
		getWritableDatabase().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	private static <T> T json(String s, Class<T> c) { return ResponseParser.GSON.fromJson(s, c); }

	/** -1 when no video is stored for the question. */
	public int getVideoType(Question q) {
		String t = q == null ? null : get("SELECT type FROM videos WHERE question_id=?", q.getSearchResultQuestionId());
		// The stored type comes back as text and is parsed again: a stored 2 gives 2.
		return t == null ? -1 : Integer.parseInt(t);
	}

	public String getVideoPath(long questionId, int type) {
		return get("SELECT path FROM videos WHERE question_id=? AND type=?", questionId, type);
	}

	/** By the post's id when there is a post, else by the question's id. */
	public Collection findCollection(Question q, Post p) {
		// A post takes precedence, so with both q and p the lookup uses p's post id. An id of 0 or
		// less returns null without querying.
		long id = p != null ? p.getPostId() : q != null ? q.getSearchResultQuestionId() : 0;
		// Several rows can match; ORDER BY id DESC picks the one with the highest collection id.
		return id <= 0 ? null : json(get("SELECT json FROM collections WHERE " + (p != null ? "post_id" : "question_id")
				+ "=? ORDER BY id DESC", id), Collection.class);
	}

	public Collection findCollectionById(long id) {
		return json(get("SELECT json FROM collections WHERE id=?", id), Collection.class);
	}

	public void saveCollection(Collection c) {
		Question q = c.getQuestion();
		Post p = c.getPost();
		// question_id comes from the question, else from the post's question, else 0; post_id is 0
		// when there is no post.
		put("collections", "id", c.getCollectionId(), "question_id", q != null ? q.getSearchResultQuestionId()
				: p != null ? p.getSearchResultQuestionId() : 0, "post_id", p != null ? p.getPostId() : 0,
				"delete_status", c.getDeleteStatus(), "json", ResponseParser.GSON.toJson(c));
	}

	public void addReply(Post p, long replyId) { put("replies", "post_id", p.getPostId(), "reply_id", replyId); }

	public void savePost(Post p) { put("posts", "post_id", p.getPostId(), "json", ResponseParser.GSON.toJson(p)); }

	public void updatePost(Post p) { savePost(p); }

	public Post getPost(long postId) { return json(get("SELECT json FROM posts WHERE post_id=?", postId), Post.class); }

	/** The question a post was made from. */
	public void saveQuestion(long postId, Question q) {
		// post_id is the key, so saving again for the same post replaces the earlier question.
		put("question_posts", "post_id", postId, "question_id", q.getSearchResultQuestionId(), "json", ResponseParser.GSON.toJson(q));
	}

	public Question getQuestion(long postId) {
		return json(get("SELECT json FROM question_posts WHERE post_id=?", postId), Question.class);
	}

	public void updateQuestionStatus(Question q, int status) {
		q.setQuestionStatus(status);
		// The status is set on q first so the rewritten JSON carries it. The update hits every row
		// made from this question id, and the question_id>0 condition leaves rows stored with id 0
		// untouched.
		getWritableDatabase().execSQL("UPDATE question_posts SET json=? WHERE question_id=? AND question_id>0",
				new Object[] { ResponseParser.GSON.toJson(q), q.getSearchResultQuestionId() });
		close();
	}
}
