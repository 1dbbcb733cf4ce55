/*
 * Reads fields out of answers shaped as a JSON array, returning -1, null or 0 instead of throwing
 * on malformed text. GSON is the shared mapper with underscore field names.
 */
package unnamed;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the server's [code, data, message] answers. */
public class ResponseParser {
	/**
	 * LOWER_CASE_WITH_UNDERSCORES maps a field such as questionId to question_id.
	 */
	public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	public static int getErrorCode(String json) {
		try {
			return new JSONArray(json).getInt(0);
		} catch (Exception e) {
			return -1;
		}
	}

	public static ParseResult parse(String json) {
		try {
			JSONArray a = new JSONArray(json);
			// A JSON null or a missing third element gives a null message.
			return new ParseResult(a.getInt(0), a.isNull(2) ? null : a.getString(2));
		} catch (Exception e) {
			return null;
		}
	}

	public static long getLong(String json, int index, String key) {
		try {
			// The element at index is read as a string and parsed again, so it may be a nested
			// object or a string holding JSON: [0,"{\"post_id\":9}",""] with index 1 and key
			// post_id gives 9.
			return new JSONObject(new JSONArray(json).getString(index)).getLong(key);
		} catch (Exception e) {
			return 0;
		}
	}
}
