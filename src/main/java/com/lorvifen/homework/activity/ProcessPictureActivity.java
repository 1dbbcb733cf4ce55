/*
 * Loads the picture handed over by the camera or album, scales it to at most 1600 on each side,
 * writes it as a timestamped JPEG in the app's picture folder and previews it. The FROM_WHERE
 * extra then picks one of two paths. The default and shortcut modes hand the saved path to
 * SubmitPostHelper, which posts it and opens the question detail on success. Every other mode
 * shows only the use button and returns the path to the caller.
 */
package com.lorvifen.homework.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.homework.vv.R;
import com.lorvifen.homework.basicclass.Post;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.SubmitPostHelper;
import unnamed.ToastUtils;

/**
 * Shows the picture (bytes from ImageLoader, else PATH: a file or an album Uri) and saves it as a JPEG.
 * A caller that wants the picture back gets COMPRESSED_PATH from "使用"; the default and shortcut modes submit it.
 */
public class ProcessPictureActivity extends BackActionBarActivity {
	/**
	 * Bound passed to ImageLoader.decode for both width and height.
	 */
	private static final int MAX_SIDE = 1600;
	private String savedPath;
	private SubmitPostHelper submitHelper;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_process_picture;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] data = ImageLoader.getImageData();
		Bitmap bitmap = ImageLoader.decode(this, getIntent().getStringExtra("PATH"), data, MAX_SIDE, MAX_SIDE);
		// Named from the current time in milliseconds, so each visit writes a new file instead of
		// overwriting the last one.
		savedPath = FileUtils.getPictureDir(this) + File.separator + System.currentTimeMillis() + "_p.jpg";
		try (OutputStream out = new FileOutputStream(savedPath)) {
			// Written at quality 85. When decoding fails but raw bytes exist, those bytes are
			// written unchanged and no preview is shown. With neither, the throw joins the write
			// errors below, and the screen closes after a toast.
			if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			else if (data != null) out.write(data);
			else throw new IOException("no picture");
		} catch (IOException e) {
			Logger.error("ProcessPicture", "save failed: " + e);
			ToastUtils.show("图片读取失败");
			finish();
			return;
		}
		if (bitmap != null) ((ImageView) findViewById(R.id.ivProcessPicture)).setImageBitmap(bitmap);
		View useButton = findViewById(R.id.btProcessUse), form = findViewById(R.id.submit_form);
		// A missing extra counts as FROM_DEFAULT, so a plain launch takes the submit path.
		int from = getIntent().getIntExtra(CameraActivity.FROM_WHERE_KEY, CameraActivity.FROM_DEFAULT);
		if (from != CameraActivity.FROM_DEFAULT && from != CameraActivity.FROM_SHORTCUT && from != CameraActivity.FROM_SHORTCUT_BACK) {
			form.setVisibility(View.GONE);
			useButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent().putExtra("COMPRESSED_PATH", savedPath));
					finish();
				}
			});
			return;
		}
		useButton.setVisibility(View.GONE);
		// Created only on the submit path; onActivityResult checks for null because the return
		// path never sets it.
		submitHelper = new SubmitPostHelper(null, form, this);
		submitHelper.setImagePath(savedPath);
		submitHelper.setListener(new SubmitPostHelper.SubmitListener() {
			@Override
			public void onSubmitStart() {
			}

			@Override
			public void onSubmitSuccess(Post post) {
				startActivity(new Intent(ProcessPictureActivity.this, QuestionDetailActivity.class).putExtra("POST", post));
				finish();
			}

			@Override
			public void onSubmitFailure(Post post) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (submitHelper != null) submitHelper.onActivityResult(requestCode, resultCode, data);
	}
}
