/*
 * Fits a reward seek bar to the signed-in user's balance and shows the progress over the balance
 * in a text view. Both views must be set before bind().
 */
package unnamed;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvifen.homework.utils.UserInfo;

/**
 * Refreshes the offer bar's max and the "progress/balance" text from the balance. It sets no
 * listener: SubmitPostHelper's own listener keeps the reward.
 */
public class OfferSeekBarBinder {
	private SeekBar seekBar;
	private TextView rateText;

	public OfferSeekBarBinder(Context context) {
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public void setRateText(TextView rateText) {
		this.rateText = rateText;
	}

	public void bind() {
		// A negative balance is treated as 0.
		int balance = Math.max(0, UserInfo.getInstance().getAccount_balance());
		// The bar's maximum is the smaller of the balance and SubmitPostHelper.MAX_REWARD, while
		// the text still shows the full balance.
		int max = Math.min(balance, SubmitPostHelper.MAX_REWARD);
		seekBar.setMax(max);
		if (seekBar.getProgress() > max) {
			seekBar.setProgress(max);
		}
		rateText.setText(seekBar.getProgress() + "/" + balance);
	}
}
