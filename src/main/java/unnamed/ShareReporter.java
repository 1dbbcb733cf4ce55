/*
 * Tells the server that a share happened. The constructor fixes the params once, and report()
 * sends them through NetworkApi.reportShare, only logging the outcome.
 */
package unnamed;

import com.android.volley.VolleyError;

import java.util.Map;

/** Tells the server that something was shared. */
public class ShareReporter {
	private final Map<String, String> params;

	public ShareReporter(int type, String targetUrl, long messageId, int activityId, long postId, int platform) {
		// map() leaves out a null targetUrl, and every number goes as decimal text: postId 12 is
		// sent as "12".
		params = NetworkApi.map("type", type, "target_url", targetUrl, "message_id", messageId, "activity_id", activityId,
				"post_id", postId, "platform", platform);
	}

	public void report() {
		NetworkApi.getInstance().reportShare(params, new ApiCallback<String>() {
			@Override
			public void onError(VolleyError error) {
				Logger.warn("ShareReporter", "report failed: " + error);
			}

			@Override
			public void onSuccess(String response) {
				Logger.debug("ShareReporter", "reported: " + response);
			}
		});
	}
}
