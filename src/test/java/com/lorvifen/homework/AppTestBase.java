/*
 * Base for the Robolectric tests. Before each test it ensures one HomeworkServer runs on a port
 * the system picks, and points the app's API_HOST and BASE_URL at it. api calls a NetworkApi
 * method and blocks on its callback. signIn logs in through api and loads the answer into
 * UserInfo. answerSignIn fills the app's own sign-in dialog. waitFor pumps the main looper until a
 * condition holds.
 */
package com.lorvifen.homework;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.lorvifen.homework.utils.LejentUtils;
import com.lorvifen.homework.utils.UserInfo;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.HomeworkServer;
import unnamed.ApiCallback;
import unnamed.NetworkApi;

/** Runs every test against the server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static HomeworkServer server;

	@Before
	public void pointAtServer() {
		// Static and started once, so users, posts and comments made by one test remain for later
		// ones; each test signs in under its own names.
		if (server == null) {
			server = HomeworkServer.start(0);
		}
		// Reset before every test because some tests point API_HOST at an unreachable address to
		// force failures.
		LejentUtils.API_HOST = LejentUtils.BASE_URL = server.url();
	}

	/** Runs the main looper until the condition holds (answers arrive on Volley's threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit; fail throws and so ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling the main looper delivers callbacks posted from Volley's threads, and the 10
			// ms sleep gives those threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Answers the app's sign-in dialog with a name, as a user would. */
	protected static void answerSignIn(final String name) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom FrameLayout holds the name EditText as its first child.
		EditText input = (EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		input.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> UserInfo.getInstance().userID > 0);
	}

	/** Calls the server stand-in through the app's NetworkApi and waits for the answer ("E " and the error on an error). */
	protected static String api(Consumer<ApiCallback<String>> call) throws Exception {
		// A one-element array lets the anonymous callback hand its answer back; waitFor polls
		// until it is non-null.
		final String[] answer = new String[1];
		call.accept(new ApiCallback<String>() {
			@Override
			public void onError(VolleyError error) {
				answer[0] = "E " + error;
			}

			@Override
			public void onSuccess(String response) {
				answer[0] = response;
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Signs in on the server stand-in without a screen; the server keeps its state, so use a new name per test. */
	protected static void signIn(String name) throws Exception {
		// The login answer is a JSON array whose element 1 is the user object.
		UserInfo.getInstance().update(new JSONArray(api(cb -> NetworkApi.getInstance().login(name, cb))).getJSONObject(1));
	}
}
