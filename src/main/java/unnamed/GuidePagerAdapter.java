/*
 * ViewPager adapter with one centred text page per fixed tip. Each page is numbered, as in "2/3",
 * and reports clicks to StatsTracker under a key built from the question id and the page position.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Pages of tips for taking a good picture of a question. */
public class GuidePagerAdapter extends PagerAdapter {
	private static final String[] TIPS = { "拍照时让题目充满取景框，文字横平竖直", "一次只拍一道题，题目越完整答案越准",
			"光线充足、避免反光，拍不清可以再拍一题" };
	private final Context context;
	private long questionId;

	public GuidePagerAdapter(Context context) {
		this.context = context;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	@Override
	public int getCount() {
		return TIPS.length;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// The pages are the TextViews themselves, so each view is its own key.
		return v == o;
	}

	@Override
	public Object instantiateItem(ViewGroup g, final int position) {
		TextView t = new TextView(context);
		t.setText((position + 1) + "/" + TIPS.length + "  " + TIPS[position]);
		t.setGravity(Gravity.CENTER);
		// 12 dp of padding on every side, converted to pixels.
		int p = ViewUtils.dpToPx(context, 12);
		t.setPadding(p, p, p, p);
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives keys such as 42_photo_guide_click_0; questionId is read when the click
				// happens, so setQuestionId called after the page exists still applies.
				StatsTracker.onEvent(questionId + "_photo_guide_click_" + position, context);
			}
		});
		g.addView(t);
		return t;
	}

	@Override
	public void destroyItem(ViewGroup g, int position, Object o) {
		g.removeView((View) o);
	}
}
