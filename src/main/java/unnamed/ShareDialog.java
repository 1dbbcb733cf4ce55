/*
 * Shows a dialog with one button per platform. When a button is pressed, it sends the share's
 * title, text and link through Android's share chooser. The chosen platform number is kept from
 * share() until a result arrives, either through onActivityResult with REQUEST_SHARE or through a
 * ShareEvent. finish() then resets it to 0 and reports done or cancelled to the listener. The host
 * activity must forward its results and events for the listener to hear back.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the social apps (hosts, not rebuilt): a dialog of platforms; a choice goes to Android's ACTION_SEND. */
public class ShareDialog {
	public static final int REQUEST_SHARE = 0x5E;
	/**
	 * Button labels; a platform's number is its index plus 1.
	 */
	private static final String[] PLATFORMS = { "微信", "朋友圈", "QQ", "微博" };
	private final Activity activity;
	private final ShareContent content;
	private final Listener listener;
	private String title = "分享", message = "";
	/**
	 * 0 means no share is waiting; 1 to 4 is the platform whose result is awaited.
	 */
	private int platform;

	public interface Listener {
		void onShareStart();
		void onShareDone(int platform);
		void onShareCancel();
	}

	public ShareDialog(Activity activity, ShareContent content, Listener listener) {
		this.activity = activity;
		this.content = content;
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void show() {
		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		int p = ViewUtils.dpToPx(activity, 16);
		l.setPadding(p, p / 2, p, 0);
		TextView m = new TextView(activity);
		m.setText(message);
		l.addView(m);
		final AlertDialog d = new AlertDialog.Builder(activity).setTitle(title).setView(l)
				.setNegativeButton("取消", null).create();
		for (int i = 0; i < PLATFORMS.length; i++) {
			// Numbers start at 1 so that 0 can mean none.
			final int which = i + 1;
			Button b = new Button(activity);
			b.setText(PLATFORMS[i]);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
					share(which);
				}
			});
			l.addView(b);
		}
		d.show();
	}

	private void share(int which) {
		// With no content the user sees a toast and the listener is not called.
		if (content == null) {
			ToastUtils.show("暂无分享内容");
			return;
		}
		platform = which;
		listener.onShareStart();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
				.putExtra(Intent.EXTRA_TEXT, content.getTitle() + "\n" + content.getContent() + "\n" + content.getTargetUrl());
		// which - 1 turns the platform number back into its label index.
		activity.startActivityForResult(Intent.createChooser(send, "分享到" + PLATFORMS[which - 1]), REQUEST_SHARE);
	}

	private void finish(boolean done, int which) {
		platform = 0;
		if (done)
			listener.onShareDone(which);
		else
			listener.onShareCancel();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// platform > 0 ignores results when no share is pending or when one has already been
		// finished.
		if (requestCode == REQUEST_SHARE && platform > 0)
			finish(resultCode == Activity.RESULT_OK, platform);
	}

	public void onEvent(ShareEvent e) {
		// The event's own platform wins; 0 falls back to the pending one.
		if (content != null)
			finish(e.done, e.platform > 0 ? e.platform : platform);
	}
}
