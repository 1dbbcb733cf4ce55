/*
 * Lists the fixed TASKS strings as text rows in a padded vertical layout, one row per entry.
 */
package com.lorvifen.homework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The tasks that earn coins, as a plain list. */
public class UserTaskActivity extends Activity {
	private static final String[] TASKS = { "每日登录 +1学币", "回答一道题 +2学币", "答案被采纳 +5学币", "分享题目 +1学币" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("做任务赚学币");
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels. At density 2.0 this is 32, and each row then gets 16 above and 16
		// below.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		list.setPadding(pad, pad, pad, pad);
		for (String task : TASKS) {
			TextView text = new TextView(this);
			text.setText(task);
			text.setTextSize(18);
			text.setPadding(0, pad / 2, 0, pad / 2);
			list.addView(text);
		}
		setContentView(list);
	}
}
