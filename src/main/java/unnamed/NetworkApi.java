/*
 * Sends every server call as a form POST through the shared Volley queue and hands the raw
 * response body to an ApiCallback. Each public method names a path and builds its params, usually
 * with map(). send() wraps them in a FormRequest, whose constructor adds the signed-in user's
 * user_id through form() and turns off caching and retries through setup(). Images are attached as
 * Base64 text read from a file path. Reading the answer's code and message is left to
 * ResponseParser.
 */
package unnamed;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.lorvifen.homework.utils.LejentUtils;
import com.lorvifen.homework.utils.UserInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** The server's calls: form POSTs to LejentUtils.API_HOST + path, each with user_id; answers [code, data, message]. */
public class NetworkApi {
	/**
	 * One shared instance; it holds no fields, so every screen uses the same object.
	 */
	private static final NetworkApi INSTANCE = new NetworkApi();

	public static NetworkApi getInstance() {
		return INSTANCE;
	}

	public void login(String name, ApiCallback<String> cb) {
		send("/user/login", map("name", name), cb);
	}

	public void getUserInfo(ApiCallback<String> cb) {
		// null params still send user_id, because form() always adds it.
		send("/user/info", null, cb);
	}

	public void getComments(Map<String, String> params, ApiCallback<String> cb) {
		send("/post/comments", params, cb);
	}

	public void getCommentsByPost(long postId, int type, long latestCommentId, ApiCallback<String> cb) {
		send("/post/comments_by_post", map("post_id", postId, "type", type, "latest_comment_id", latestCommentId), cb);
	}

	/** requestType 0 adds a notebook entry, 1 removes the entry collectionId. */
	public void syncCollection(long searchQuestionId, long postId, long collectionId, int requestType, ApiCallback<String> cb) {
		send("/note/sync", map("question_id", searchQuestionId, "post_id", postId, "note_id", collectionId, "type", requestType), cb);
	}

	public void submitPost(String imagePath, Map<String, String> params, ApiCallback<String> cb) {
		// Copies params so the caller's map does not receive the image entry.
		Map<String, String> p = new HashMap<>(params);
		// A null path or an unreadable file gives null, which form() drops, so the post is sent
		// without an image.
		p.put("image", base64(imagePath));
		send("/post/submit", p, cb);
	}

	public void submitSearchPost(Map<String, String> params, ApiCallback<String> cb) {
		send("/post/submit_search", params, cb);
	}

	public void reply(long postId, long replyTo, String content, String imagePath, ApiCallback<String> cb) {
		// imagePath may be null; map() then leaves the image key out.
		send("/post/reply", map("post_id", postId, "reply_to", replyTo, "content", content, "image", base64(imagePath)), cb);
	}

	public void reportShare(Map<String, String> params, ApiCallback<String> cb) {
		send("/share/report", params, cb);
	}

	public void pullMessages(long since, ApiCallback<String> cb) {
		send("/message/pull", map("since", since), cb);
	}

	private void send(String path, Map<String, String> params, final ApiCallback<String> cb) {
		Logger.debug("NetworkApi", path + " " + params);
		// Both callbacks run on Volley's delivery thread, which for a queue from
		// Volley.newRequestQueue is the main thread.
		RequestQueueManager.getInstance().add(new FormRequest(LejentUtils.API_HOST + path, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				cb.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cb.onError(error);
			}
		}));
	}

	/** Pairs key, value, ... as a param map (null values left out). */
	static Map<String, String> map(Object... kv) {
		// Values take their String.valueOf form, and keys must be Strings at even positions:
		// map("post_id", 5L, "type", 0) gives {post_id=5, type=0}.
		Map<String, String> m = new HashMap<>();
		// A null value drops its key, so map("image", null) is empty.
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				m.put((String) kv[i], String.valueOf(kv[i + 1]));
		return m;
	}

	/** The form actually sent: user_id of the signed-in user, then the given params without null values. */
	static Map<String, String> form(Map<String, String> params) {
		Map<String, String> m = new HashMap<>();
		// user_id is put first, so a params entry named user_id overwrites it.
		m.put("user_id", String.valueOf(UserInfo.getInstance().userID));
		if (params != null)
			for (Map.Entry<String, String> e : params.entrySet())
				if (e.getValue() != null)
					m.put(e.getKey(), e.getValue());
		return m;
	}

	/** No cache, no silent resend of a POST. */
	static void setup(Request<?> r) {
		r.setShouldCache(false);
		// A 10-second timeout with 0 retries, so a timed-out POST is reported as an error instead
		// of being sent again.
		r.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
	}

	static String body(NetworkResponse r) {
		// Decodes with the charset named in the Content-Type header, falling back to UTF-8 when
		// none is named.
		return new String(r.data, Charset.forName(HttpHeaderParser.parseCharset(r.headers, "UTF-8")));
	}

	private static String base64(String path) {
		if (path == null)
			return null;
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			try {
				// Reads the whole file into one array sized from its length.
				byte[] b = new byte[(int) f.length()];
				f.readFully(b);
				// NO_WRAP keeps the Base64 text on one line, without the line breaks that
				// Base64.DEFAULT inserts.
				return Base64.encodeToString(b, Base64.NO_WRAP);
			} finally {
				f.close();
			}
		} catch (IOException e) {
			Logger.warn("NetworkApi", "image not read: " + path);
			return null;
		}
	}

	/** A form POST whose answer is the body as a string. */
	static class FormRequest extends StringRequest {
		private final Map<String, String> params;

		FormRequest(String url, Map<String, String> params, Response.Listener<String> ok, Response.ErrorListener err) {
			super(Method.POST, url, ok, err);
			// The form is built once, here, so later changes to the caller's map are not sent.
			this.params = form(params);
			setup(this);
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse r) {
			// Every body is passed on as success without looking at its code, so an error code
			// inside a 200 answer still reaches onSuccess.
			return Response.success(body(r), HttpHeaderParser.parseCacheHeaders(r));
		}
	}
}
