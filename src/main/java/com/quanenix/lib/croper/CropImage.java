package com.quanenix.lib.croper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Entry to the crop screen: builds its request from a picked image, starts it for a result and
 * reads the cropped image's uri back.
 */
public final class CropImage {

	/** Request code of the crop screen; the cropped image comes back under it. */
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

	static final String EXTRA_ASPECT_RATIO_X = "crop_aspect_ratio_x";
	static final String EXTRA_ASPECT_RATIO_Y = "crop_aspect_ratio_y";
	static final String EXTRA_MIN_WIDTH = "crop_min_width";
	static final String EXTRA_MIN_HEIGHT = "crop_min_height";
	static final String EXTRA_REQUESTED_WIDTH = "crop_requested_width";
	static final String EXTRA_REQUESTED_HEIGHT = "crop_requested_height";

	private CropImage() {
	}

	/**
	 * Where a camera capture is asked to write its picture (EXTRA_OUTPUT), in the app's cache
	 * dir.
	 */
	public static Uri getCaptureImageOutputUri(Context context) {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return Uri.fromFile(new File(dir, "pickImageResult.jpeg"));
	}

	/**
	 * The image a pick returned: the picked uri, or for a camera capture (no data uri) the file
	 * it was asked to write.
	 */
	public static Uri getPickImageResultUri(Context context, Intent data) {
		boolean isCamera = data == null || data.getData() == null
				|| MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
		return isCamera ? getCaptureImageOutputUri(context) : data.getData();
	}

	/** A crop request for the image at uri. */
	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/** The crop screen's answer in a result Intent. */
	public static ActivityResult getActivityResult(Intent data) {
		return new ActivityResult(data.getData());
	}

	/**
	 * Options of one crop, then {@link #start(Activity)}.
	 */
	public static final class ActivityBuilder {

		private final Uri mSource;
		private int mAspectRatioX = 1;
		private int mAspectRatioY = 1;
		private int mMinWidth;
		private int mMinHeight;
		private int mRequestedWidth;
		private int mRequestedHeight;

		private ActivityBuilder(Uri source) {
			mSource = source;
		}

		/** Kept for the callers; the crop window is fixed, so there is nothing to zoom. */
		public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
			return this;
		}

		/** Kept for the callers; the crop window always keeps its aspect ratio. */
		public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
			return this;
		}

		/** Smallest result, in pixels; a smaller crop is scaled up to it. */
		public ActivityBuilder setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
			mMinWidth = minCropResultWidth;
			mMinHeight = minCropResultHeight;
			return this;
		}

		/** Ratio of the crop window (1:1 unless set). */
		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
			mAspectRatioX = aspectRatioX;
			mAspectRatioY = aspectRatioY;
			return this;
		}

		/** Largest result, in pixels; a bigger crop is scaled down to fit inside it. */
		public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
			mRequestedWidth = reqWidth;
			mRequestedHeight = reqHeight;
			return this;
		}

		/** Kept for the callers; the crop window is fixed, so no touch shows guidelines. */
		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			return this;
		}

		/** Starts the crop screen; its answer comes to onActivityResult under request code 203. */
		public void start(Activity activity) {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.setData(mSource);
			intent.putExtra(EXTRA_ASPECT_RATIO_X, mAspectRatioX);
			intent.putExtra(EXTRA_ASPECT_RATIO_Y, mAspectRatioY);
			intent.putExtra(EXTRA_MIN_WIDTH, mMinWidth);
			intent.putExtra(EXTRA_MIN_HEIGHT, mMinHeight);
			intent.putExtra(EXTRA_REQUESTED_WIDTH, mRequestedWidth);
			intent.putExtra(EXTRA_REQUESTED_HEIGHT, mRequestedHeight);
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * Result of a crop: the file uri of the cropped image.
	 */
	public static final class ActivityResult {

		private final Uri mUri;

		ActivityResult(Uri uri) {
			mUri = uri;
		}

		public Uri getUri() {
			return mUri;
		}
	}
}
