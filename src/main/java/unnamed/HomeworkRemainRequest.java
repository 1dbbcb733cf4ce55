/*
 * Builds a form POST and forwards its success and failure to the builder's own listener types. The
 * builder collects the URL, int-valued params and two listeners. build() hands the whole builder
 * to the private constructor, which passes url and params to FormRequest and wraps both listeners
 * in Volley ones. FormRequest then adds user_id. The request is not queued here; the caller adds
 * it to a queue.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/** Form POST for the homework quota; the answer is the object {"status","msg","data"}, handed over as a string. */
public class HomeworkRemainRequest extends NetworkApi.FormRequest {
	private HomeworkRemainRequest(final HomeworkRemainRequestBuilder b) {
		// The anonymous Volley listeners read b.listener and b.errorListener only when Volley
		// calls back, so they keep a reference to the builder rather than copying the listeners.
		super(b.url, b.params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				b.listener.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				b.errorListener.onFailure(error);
			}
		});
	}

	public static class HomeworkRemainRequestBuilder {
		private String url;
		/**
		 * Values are stored as strings, and a repeated key keeps the last value: param("page",
		 * 1).param("page", 2) sends page=2.
		 */
		private final Map<String, String> params = new HashMap<>();
		private ResponseListeners.SuccessListener<String> listener;
		private ResponseListeners.FailureListener errorListener;

		public HomeworkRemainRequestBuilder url(String url) {
			this.url = url;
			return this;
		}

		public HomeworkRemainRequestBuilder param(String key, int value) {
			params.put(key, String.valueOf(value));
			return this;
		}

		public HomeworkRemainRequestBuilder listener(ResponseListeners.SuccessListener<String> listener) {
			this.listener = listener;
			return this;
		}

		public HomeworkRemainRequestBuilder errorListener(ResponseListeners.FailureListener errorListener) {
			this.errorListener = errorListener;
			return this;
		}

		public HomeworkRemainRequest build() {
			return new HomeworkRemainRequest(this);
		}
	}
}
