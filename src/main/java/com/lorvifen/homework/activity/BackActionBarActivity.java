/*
 * Base for the app's screens. onCreate inflates the subclass's layout and turns on the action
 * bar's up arrow, and a tap on that arrow ends in goBack. Subclasses opt into the event bus and
 * the shared progress dialog, and onDestroy undoes both. The sign-in gate checks the stored user
 * id. When it is unset, a dialog asks for a name, signs in through NetworkApi, stores the returned
 * user, replays a successful activity result to the screen and then runs the caller's callback.
 */
package com.lorvifen.homework.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lorvifen.homework.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

import de.greenrobot.event.EventBus;
import unnamed.AnswerEvent;
import unnamed.ApiCallback;
import unnamed.Logger;
import unnamed.NetworkApi;
import unnamed.ResponseParser;
import unnamed.ToastUtils;

/**
 * Base of the app's screens: content view, action bar with back, event bus, progress and the
 * sign-in gate. The sign-in service is not rebuilt: a plain dialog asks for a name and signs in
 * against the app's server.
 */
public abstract class BackActionBarActivity extends Activity {
	/**
	 * Created by the first showProgress and reused afterwards, so repeated calls only change the
	 * message of the one dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Guards register and unregister, so registerEventBus may be called more than once and
	 * onDestroy unregisters only what was registered.
	 */
	private boolean eventBusRegistered = false;

	public static interface LoginCallback {
		void onLoggedIn();
	}

	protected abstract int getLayoutResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (eventBusRegistered) {
			EventBus.getDefault().unregister(this);
			eventBusRegistered = false;
		}
		// Dismissing here keeps the dialog's window from outliving the activity.
		dismissProgress();
		super.onDestroy();
	}

	protected void hideActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	/**
	 * For screens with their own title bar: no action bar, and the window shrinks for the keyboard.
	 */
	protected void setupWindow() {
		hideActionBar();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	protected void registerEventBus() {
		if (!eventBusRegistered) {
			EventBus.getDefault().register(this);
			eventBusRegistered = true;
		}
	}

	protected void goBack() {
		finish();
	}

	/**
	 * The window is not translucent, so the status bar needs no room of its own.
	 */
	protected void setStatusBarHoldView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	protected void onShareClick() {
	}

	public void onEvent(AnswerEvent event) {
		Logger.debug("BackActionBarActivity", "answer event");
	}

	protected void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * True for a signed-in user; otherwise the sign-in dialog opens and false is returned.
	 */
	public boolean checkLogin() {
		return requireLogin(null);
	}

	/**
	 * False when the user had to be asked to sign in; the callback runs once that succeeds.
	 */
	public boolean requireLogin(final LoginCallback callback) {
		// A user id above zero counts as signed in; zero or a negative id opens the dialog.
		if (UserInfo.getInstance().userID > 0) {
			return true;
		}
		final EditText nameInput = new EditText(this);
		nameInput.setHint("昵称");
		new AlertDialog.Builder(this).setTitle("登录").setView(nameInput)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(nameInput.getText().toString().trim(), callback);
					}
				}).setNegativeButton("取消", null).show();
		// Returned as soon as the dialog shows, before the user answers. The caller must wait for
		// the callback, and cancelling never runs it.
		return false;
	}

	private void signIn(String name, final LoginCallback callback) {
		// The name arrives already trimmed, so a blank entry only shows a toast and sends no
		// request.
		if (name.length() == 0) {
			ToastUtils.show("请输入昵称");
			return;
		}
		NetworkApi.getInstance().login(name, new ApiCallback<String>() {
			@Override
			public void onError(VolleyError error) {
				ToastUtils.show("登录失败，请检查网络");
			}

			@Override
			public void onSuccess(String response) {
				try {
					// A non-zero code shows the server's message and leaves the user signed out;
					// the callback is not run.
					if (ResponseParser.getErrorCode(response) != 0) {
						ToastUtils.show(ResponseParser.parse(response).getMessage());
						return;
					}
					// Element 1 of the response array holds the user object. A malformed reply
					// falls to the catch and also skips the callback.
					UserInfo.getInstance().update(new JSONArray(response).getJSONObject(1));
				} catch (JSONException e) {
					ToastUtils.show("登录失败");
					return;
				}
				ToastUtils.show("登录成功");
				// the result the sign-in screen would hand back
				onActivityResult(64, RESULT_OK, null);
				if (callback != null) {
					callback.onLoggedIn();
				}
			}
		});
	}
}
