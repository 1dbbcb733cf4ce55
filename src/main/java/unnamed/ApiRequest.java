/*
 * Volley POST request whose body is a form built by NetworkApi.form; the answer is a JSON array of
 * code, data and message. parseNetworkResponse turns a zero code into an object of the requested
 * class through Gson. deliverResponse then asks the listener's checkResponse before calling
 * onSuccess or onError.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

/** Form POST whose answer's element 1 is parsed with ResponseParser.GSON into a class; a non-zero code is an error. */
public class ApiRequest<T> extends Request<T> {
	public static interface Listener<T> {
		/** 1 = accept the answer. */
		int checkResponse(T response);

		void onError(VolleyError error);

		void onSuccess(T response);
	}

	private final Map<String, String> params;
	private final Listener<T> listener;
	private final Class<T> type;

	public ApiRequest(ApiParams params, String url, final Listener<T> listener, Class<T> type) {
		super(Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error);
			}
		});
		this.params = NetworkApi.form(params);
		this.listener = listener;
		this.type = type;
		NetworkApi.setup(this);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse r) {
		try {
			JsonArray a = JsonParser.parseString(NetworkApi.body(r)).getAsJsonArray();
			// Any non-zero code becomes an error built from elements 0 and 2, so [3, null, "bad"]
			// gives code 3: "bad", with the quotes kept from the JSON string.
			if (a.get(0).getAsInt() != 0)
				return Response.error(new VolleyError("code " + a.get(0) + ": " + a.get(2)));
			JsonElement d = a.get(1);
			// A primitive is read as text and parsed again, so data sent as a JSON string holding
			// an object still maps; objects and arrays map directly.
			T t = d.isJsonPrimitive() ? ResponseParser.GSON.fromJson(d.getAsString(), type) : ResponseParser.GSON.fromJson(d, type);
			return Response.success(t, HttpHeaderParser.parseCacheHeaders(r));
		} catch (Exception e) {
			// A body that is not an array, a missing element or a Gson failure all end as a
			// ParseError and reach the listener's onError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		int check = listener.checkResponse(response);
		// Any value other than 1 rejects an answer that parsed, so a check of 0 becomes the error
		// "response rejected: 0".
		if (check == 1)
			listener.onSuccess(response);
		else
			listener.onError(new VolleyError("response rejected: " + check));
	}
}
