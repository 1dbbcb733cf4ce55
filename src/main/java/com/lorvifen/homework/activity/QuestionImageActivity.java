/*
 * Builds a full-screen, untitled activity whose only view is a black, fit-to-centre ImageView;
 * tapping the image finishes the activity.
 */
package com.lorvifen.homework.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import unnamed.ImageLoader;

/** Shows the local picture at extra "imageUrl" full screen; a tap closes it. */
public class QuestionImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
		String path = getIntent().getStringExtra("imageUrl");
		if (path != null) {
			ImageLoader.loadImage(image, "file://" + path, 0, 0);
		}
	}
}
