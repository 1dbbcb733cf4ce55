/*
 * Callback base for NetworkApi calls: failures go to onError, the parsed body goes to onSuccess.
 */
package unnamed;

import com.android.volley.VolleyError;

/** Answer of a NetworkApi call: the body, or Volley's error (HTTP error, server down). */
public abstract class ApiCallback<T> {
	public abstract void onError(VolleyError error);

	public abstract void onSuccess(T response);
}
