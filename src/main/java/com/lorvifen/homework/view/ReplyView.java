/*
 * Reply bar under a post where the user types text, may attach a picture by starting the camera
 * screen for a result, and sends. The hosting activity must forward its onActivityResult here so
 * the picture path arrives. Sending passes through the activity's login check and then
 * NetworkApi.reply, and the listener hears start, success with the new reply id, and end.
 * bindPostReply sets which post, and which comment within it, the reply targets.
 */
package com.lorvifen.homework.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.baidu.homework.vv.R;
import com.lorvifen.homework.activity.BackActionBarActivity;
import com.lorvifen.homework.activity.CameraActivity;

import unnamed.ApiCallback;
import unnamed.ImageLoader;
import unnamed.NetworkApi;
import unnamed.ResponseParser;
import unnamed.ToastUtils;

/** Reply bar of a post: text, an optional picture taken through the camera, and send. */
public class ReplyView extends LinearLayout {
	/**
	 * Uses the same code as the camera screen's processing request, so onActivityResult can match
	 * the result.
	 */
	public static final int REQUEST_PICTURE = CameraActivity.REQUEST_CODE_PROCESS;
	private final EditText edit;
	private final ImageButton picture;
	private OnSendListener listener;
	private long postId, replyTo;
	/**
	 * audio is passed to the camera screen as IS_AUDIO_SUPPORTED; inputShown records whether the
	 * input has been opened.
	 */
	private boolean audio = true, inputShown;
	private String imagePath;

	public interface OnSendListener {
		void onSendStart();
		void onSendSuccess(long replyId);
		void onSendEnd();
	}

	public ReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_reply, this, true);
		edit = findViewById(R.id.etReply);
		picture = findViewById(R.id.imbReplyPicture);
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focused) {
				// This only ever sets the flag: losing focus leaves it true until hideInput clears
				// it.
				inputShown |= focused;
			}
		});
		// The cast requires the view's context to be an Activity; the result comes back through
		// that activity's onActivityResult.
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).startActivityForResult(
						new Intent(getContext(), CameraActivity.class).putExtra(CameraActivity.FROM_WHERE_KEY,
								CameraActivity.FROM_PICTURE_PROCESS).putExtra("IS_AUDIO_SUPPORTED", audio), REQUEST_PICTURE);
			}
		});
		findViewById(R.id.btReplySend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClick();
			}
		});
	}

	public void setOnSendListener(OnSendListener listener) {
		this.listener = listener;
	}

	/**
	 * Overload taking an int replyTo, which is widened to long and passed on.
	 */
	public void bindPost(long postId, int replyTo, boolean audio) {
		bindPostReply(postId, replyTo, audio);
	}

	public void bindPostReply(long postId, long replyTo, boolean audio) {
		this.postId = postId;
		this.replyTo = replyTo;
		this.audio = audio;
		// A replyTo of 0 means a reply to the post itself, and the hint tells the two cases apart.
		edit.setHint(replyTo == 0 ? "写下你的回答…" : "回复这条评论…");
	}

	/** Sets the reply back to the post; a draft stays until it is sent. */
	public void reset() {
		bindPostReply(postId, 0, audio);
	}

	public boolean isInputShown() {
		return inputShown;
	}

	public void showInput() {
		setVisibility(VISIBLE);
		edit.requestFocus();
		imm().showSoftInput(edit, 0);
		inputShown = true;
	}

	public void hideInput() {
		imm().hideSoftInputFromWindow(edit.getWindowToken(), 0);
		edit.clearFocus();
		inputShown = false;
	}

	private InputMethodManager imm() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, cancelled shots and results without COMPRESSED_PATH are ignored, so
		// a picture chosen earlier stays attached.
		if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null
				&& data.getStringExtra("COMPRESSED_PATH") != null) {
			imagePath = data.getStringExtra("COMPRESSED_PATH");
			// Shows a 96x96 thumbnail of the local file in place of the camera icon.
			ImageLoader.loadImage(picture, "file://" + imagePath, 96, 96);
		}
	}

	private void onSendClick() {
		// Text made only of spaces counts as empty; a picture alone is enough to send.
		if (edit.getText().toString().trim().isEmpty() && imagePath == null) {
			ToastUtils.show("请输入回复内容");
			return;
		}
		// replying needs a signed-in user: the base activity asks first, then sends
		if (((BackActionBarActivity) getContext()).requireLogin(new BackActionBarActivity.LoginCallback() {
			@Override
			public void onLoggedIn() {
				send();
			}
		}))
			send();
	}

	private void send() {
		if (listener != null)
			listener.onSendStart();
		// The text is read when the request is made, so edits made while the login step was open
		// are included.
		NetworkApi.getInstance().reply(postId, replyTo, edit.getText().toString().trim(), imagePath,
				new ApiCallback<String>() {
					@Override
					public void onError(VolleyError error) {
						ToastUtils.show("回复失败");
						end();
					}

					@Override
					public void onSuccess(String response) {
						// An HTTP success that carries a non-zero server code still counts as a
						// failure, and the draft is kept.
						if (ResponseParser.getErrorCode(response) == 0) {
							long id = ResponseParser.getLong(response, 1, "reply_id");
							edit.setText("");
							imagePath = null;
							picture.setImageResource(android.R.drawable.ic_menu_camera);
							// After the draft and picture are cleared, the bar points back at the
							// post itself.
							reset();
							hideInput();
							if (listener != null)
								listener.onSendSuccess(id);
						} else
							ToastUtils.show("回复失败");
						// onSendEnd fires after both outcomes; on success it comes after
						// onSendSuccess.
						end();
					}
				});
	}

	private void end() {
		if (listener != null)
			listener.onSendEnd();
	}
}
