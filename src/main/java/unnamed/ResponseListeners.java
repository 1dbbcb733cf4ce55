/*
 * Callback types for a typed success result and a Volley failure, used by request builders such as
 * HomeworkRemainRequest.
 */
package unnamed;

import com.android.volley.VolleyError;

public class ResponseListeners {
	public interface SuccessListener<T> {
		void onSuccess(T response);
	}

	public interface FailureListener {
		void onFailure(VolleyError error);
	}
}
