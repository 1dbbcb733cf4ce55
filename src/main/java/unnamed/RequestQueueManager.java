/*
 * Keeps one Volley queue tied to the current application context and adds requests to it.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvifen.homework.application.LorvifenApplication;

/** The app's one Volley queue (made anew if the application context changes, as between test runs). */
public class RequestQueueManager {
	private static RequestQueueManager instance;
	private final Context context;
	private final RequestQueue queue;

	private RequestQueueManager(Context context) {
		this.context = context;
		queue = Volley.newRequestQueue(context);
	}

	public static synchronized RequestQueueManager getInstance() {
		Context c = LorvifenApplication.getAppContext();
		// When the application context differs from the one the queue was made with, the old queue
		// is stopped and a new one made; requests still waiting in the old queue are not sent.
		if (instance == null || instance.context != c) {
			if (instance != null)
				instance.queue.stop();
			instance = new RequestQueueManager(c);
		}
		return instance;
	}

	public <T> Request<T> add(Request<T> request) {
		return queue.add(request);
	}
}
