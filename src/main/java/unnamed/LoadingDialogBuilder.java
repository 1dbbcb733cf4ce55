/*
 * Replaces the builder's plain message with a row holding a spinner and the text, padded 16dp, set
 * as the dialog's custom view.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** An AlertDialog builder whose message sits beside a spinner. */
public class LoadingDialogBuilder extends AlertDialog.Builder {
	public LoadingDialogBuilder(Context c) {
		super(c);
	}

	public LoadingDialogBuilder setMessage(String message) {
		Context c = getContext();
		int p = ViewUtils.dpToPx(c, 16);
		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER_VERTICAL);
		l.setPadding(p, p, p, p);
		l.addView(new ProgressBar(c));
		TextView t = new TextView(c);
		t.setText(message);
		t.setPadding(p, 0, 0, 0);
		l.addView(t);
		// Calling setMessage again replaces the whole view.
		setView(l);
		return this;
	}
}
