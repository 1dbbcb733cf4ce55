/*
 * Two dialog builders on AlertDialog. PayTipDialogBuilder collects the tip, balances, costs and
 * click listeners, then show() builds the dialog and keeps it so dismiss() can close it.
 * RewardDialogBuilder feeds an image and up to three buttons straight into an AlertDialog.Builder,
 * wrapping each button's callback so it receives the Dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

/** The pay-choice and reward-necessary dialogs of the submit form, built in code. */
public class DialogBuilders {

	public static class PayTipDialogBuilder {
		private final Context context;
		private String tip = "";
		private int creditBalance, moneyBalance, creditCost, moneyCost;
		private View.OnClickListener creditListener, moneyListener;
		private DialogInterface.OnCancelListener cancelListener;
		private AlertDialog dialog;

		public PayTipDialogBuilder(Context context) {
			this.context = context;
		}

		public void setTip(String tip) {
			this.tip = tip;
		}

		public void setCreditBalance(int balance) {
			creditBalance = balance;
		}

		public void setMoneyBalance(int balance) {
			moneyBalance = balance;
		}

		public void setCreditOption(int cost, View.OnClickListener listener) {
			creditCost = cost;
			creditListener = listener;
		}

		public void setMoneyOption(int cost, View.OnClickListener listener) {
			moneyCost = cost;
			moneyListener = listener;
		}

		public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
			cancelListener = listener;
		}

		public void show() {
			// The message shows the tip, then each balance on its own line, and each button is
			// labelled with its cost; show() runs first because getButton returns buttons only
			// once the dialog exists.
			dialog = new AlertDialog.Builder(context).setMessage(tip + "\n积分余额: " + creditBalance + "\n余额: " + moneyBalance + "元")
					.setPositiveButton(creditCost + "积分支付", null).setNegativeButton(moneyCost + "元支付", null)
					.setOnCancelListener(cancelListener).show();
			// Our own click listeners replace the auto-dismissing ones; the callers dismiss.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(creditListener);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(moneyListener);
		}

		public void dismiss() {
			// Before show() there is no dialog, so this does nothing.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	public static class RewardDialogBuilder {
		public interface DialogButtonCallback {
			void onClick(Dialog dialog);
		}

		private final Context context;
		private final AlertDialog.Builder builder;

		public RewardDialogBuilder(Context context) {
			this.context = context;
			builder = new AlertDialog.Builder(context);
		}

		public void setImage(int drawableId) {
			ImageView image = new ImageView(context);
			image.setImageResource(drawableId);
			image.setAdjustViewBounds(true);
			// The image becomes the dialog's custom view, replacing any view set earlier.
			builder.setView(image);
		}

		/** text (may be empty) is shown as the message, action labels the button. */
		public void setFirstButton(String text, String action, DialogButtonCallback callback) {
			// An empty or null text leaves the message unset, so the image fills the body alone.
			if (!TextUtils.isEmpty(text)) {
				builder.setMessage(text);
			}
			// A second call replaces the positive button.
			builder.setPositiveButton(action, wrap(callback));
		}

		public void setSecondButton(String text, DialogButtonCallback callback) {
			builder.setNeutralButton(text, wrap(callback));
		}

		public void setCancelButton(String text, DialogButtonCallback callback) {
			builder.setNegativeButton(text, wrap(callback));
		}

		public void show() {
			builder.show();
		}

		/**
		 * The cast holds because AlertDialog passes itself to button listeners; the dialog closes
		 * on its own after the callback runs.
		 */
		private static DialogInterface.OnClickListener wrap(final DialogButtonCallback callback) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onClick((Dialog) dialog);
				}
			};
		}
	}
}
