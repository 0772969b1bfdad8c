package com.quanenix.lib.croper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crop screen started by {@link CropImage.ActivityBuilder#start(Activity)}: shows the image
 * (Intent data) with its crop window; "完成" writes the crop as a JPEG in the cache dir and returns
 * its file uri (result Intent data, RESULT_OK). An image that cannot be read closes the screen
 * with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** Longest side the image is decoded at when no size is requested. */
	private static final int DEFAULT_DECODE_SIZE = 2048;

	private CropImageView mCropImageView;
	private int mRequestedWidth;
	private int mRequestedHeight;
	private int mMinWidth;
	private int mMinHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mRequestedWidth = intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
		mRequestedHeight = intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
		mMinWidth = intent.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0);
		mMinHeight = intent.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0);

		Bitmap bitmap = decode(intent.getData());
		if (bitmap == null) {
			finish();
			return;
		}
		mCropImageView = new CropImageView(this);
		mCropImageView.setAspectRatio(intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1),
				intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1));
		mCropImageView.setImageBitmap(bitmap);

		Button doneBtn = new Button(this);
		doneBtn.setText("完成");
		doneBtn.setOnClickListener(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		layout.addView(mCropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(doneBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		Bitmap cropped = mCropImageView.getCroppedImage(mRequestedWidth, mRequestedHeight, mMinWidth, mMinHeight);
		try {
			File file = File.createTempFile("cropped", ".jpg", getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Reads the image, sampled down while it stays at least the requested size; null if unreadable. */
	private Bitmap decode(Uri uri) {
		int minSide = Math.max(mRequestedWidth, mRequestedHeight);
		if (minSide <= 0) {
			minSide = DEFAULT_DECODE_SIZE;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSide) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
