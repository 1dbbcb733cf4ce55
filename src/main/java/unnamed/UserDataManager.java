/*
 * Fetches the user record through NetworkApi. When the answer's error code is 0, it loads element
 * 1 of the JSON array answer into the shared UserInfo. Any other code leaves UserInfo as it was,
 * and network errors and unparsable answers are only logged.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.lorvifen.homework.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/** Refreshes the signed-in user's data from the server. */
public class UserDataManager {
	private static final UserDataManager INSTANCE = new UserDataManager();

	public static UserDataManager getInstance() {
		return INSTANCE;
	}

	public void syncUserInfo() {
		NetworkApi.getInstance().getUserInfo(new ApiCallback<String>() {
			@Override
			public void onError(VolleyError error) {
				Logger.warn("UserDataManager", "sync failed: " + error);
			}

			@Override
			public void onSuccess(String response) {
				try {
					if (ResponseParser.getErrorCode(response) == 0)
						UserInfo.getInstance().update(new JSONObject(new JSONArray(response).getString(1)));
				} catch (Exception e) {
					Logger.warn("UserDataManager", "bad answer: " + response);
				}
			}
		});
	}
}
