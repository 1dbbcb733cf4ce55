/*
 * Started service that polls on the main thread. Each start may extend the deadline and restarts
 * the loop at once. Each poll stops the service once the deadline has passed; otherwise it asks
 * NetworkApi for messages since the last good fetch and schedules the next run 30 s later. Each
 * item in a good reply becomes one ACTION_ANSWER_GOT broadcast, limited to this package, carrying
 * POST_ID, COMMENT_NUM and the parsed Post.
 */
package com.lorvifen.homework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.lorvifen.homework.basicclass.Post;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.Logger;
import unnamed.NetworkApi;
import unnamed.ResponseParser;

/** Until DEADLINE (ms) asks the server every 30 s for new comments on the user's posts and broadcasts ANSWER_GOT. */
public class PullMessageService extends Service {
	public static final String ACTION_ANSWER_GOT = "com.lorvifen.homework.ANSWER_GOT";
	private static final String TAG = "PullMessageService";
	private static final long INTERVAL = 30000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			poll();
		}
	};
	private long deadline, since;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
			deadline = Math.max(deadline, intent.getLongExtra("DEADLINE", 0));
		if (since == 0)
			since = System.currentTimeMillis();
		// Removing first keeps repeated starts from running two loops side by side.
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_NOT_STICKY;
	}

	private void poll() {
		if (System.currentTimeMillis() >= deadline) {
			stopSelf();
			return;
		}
		final long asked = System.currentTimeMillis();
		NetworkApi.getInstance().pullMessages(since, new ApiCallback<String>() {
			@Override
			public void onError(VolleyError error) {
				Logger.warn(TAG, "pull failed: " + error);
			}

			@Override
			public void onSuccess(String response) {
				if (ResponseParser.getErrorCode(response) != 0)
					return;
				try {
					// Element 1 is a string that itself holds the JSON array of items.
					JSONArray items = new JSONArray(new JSONArray(response).getString(1));
					for (int i = 0; i < items.length(); i++) {
						JSONObject o = items.getJSONObject(i);
						Intent answer = new Intent(ACTION_ANSWER_GOT).setPackage(getPackageName());
						answer.putExtra("POST_ID", o.getLong("post_id"));
						answer.putExtra("COMMENT_NUM", o.getInt("comment_num"));
						answer.putExtra("POST", ResponseParser.GSON.fromJson(o.getJSONObject("post").toString(), Post.class));
						sendBroadcast(answer);
					}
					// Moves to when the request was sent, not when the reply came, so messages
					// posted in between are fetched by the next poll instead of missed. max keeps
					// a late reply from moving it back. After an error code or a bad reply it
					// stays put, so the same window is asked for again.
					since = Math.max(since, asked);
				} catch (Exception e) {
					Logger.warn(TAG, "bad answer: " + response);
				}
			}
		});
		// Scheduled before the reply arrives, so requests go out every 30 s even while earlier
		// ones are still pending.
		handler.postDelayed(poll, INTERVAL);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}
}
