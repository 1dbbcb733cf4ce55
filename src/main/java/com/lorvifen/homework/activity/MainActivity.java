/*
 * Builds the launcher screen in code: a text block chosen by the TARGET_TAB extra, above a button
 * that opens CameraActivity. The extra defaults to TabCodes.HOME and passes through
 * TabCodes.getTabCode before the comparison.
 */
package com.lorvifen.homework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvifen.homework.basicclass.WhiteBoardExtraData;

import unnamed.TabCodes;

/**
 * The launcher: a button to the camera and the tab that "TARGET_TAB" names. The live tutoring
 * service is not rebuilt: its tab only shows the question it was handed ("wbExtraData").
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tabText = new TextView(this);
		Button cameraButton = new Button(this);
		cameraButton.setText("拍照提问");
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CameraActivity.class));
			}
		});
		int tab = TabCodes.getTabCode(getIntent().getIntExtra("TARGET_TAB", TabCodes.HOME));
		if (tab == TabCodes.TUTORING) {
			// Null when the caller sent no data; the text then keeps only the heading and the
			// closing note.
			WhiteBoardExtraData data = getIntent().getParcelableExtra("wbExtraData");
			// A null grade or subject becomes empty. For question 12, post 0, no grade and subject
			// "math", the middle reads "题目 12  帖子 0", with " math" on the next line.
			tabText.setText("1对1辅导\n" + (data == null ? "" : "题目 " + data.getQuestionId() + "  帖子 "
					+ data.getPostId() + "\n" + (data.getGrade() == null ? "" : data.getGrade()) + " "
					+ (data.getSubject() == null ? "" : data.getSubject()))
					+ "\n(辅导老师连线服务不在本程序中)");
		} else if (tab == TabCodes.ANSWER) {
			tabText.setText("答题：帮同学解答问题赚学币");
		} else {
			tabText.setText("拍一拍，作业难题马上有答案");
		}
		layout.addView(tabText);
		layout.addView(cameraButton);
		setContentView(layout);
	}
}
