package com.quanenix.library.utils.imageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.quanenix.library.utils.imageloader.core.assist.FailReason;
import com.quanenix.library.utils.imageloader.core.listener.ImageLoadingListener;

/**
 * Shows images from http, file:// and drawable:// uris in image views. Hands on to Universal Image
 * Loader's singleton; results come back on the main thread.
 */
public class ImageLoader {

	private static ImageLoader sInstance;

	private final com.nostra13.universalimageloader.core.ImageLoader mLoader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	/**
	 * Sets the configuration. A loader set up before (by an earlier Application) is destroyed
	 * first, so the new context and cache take over.
	 */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (mLoader.isInited()) {
			mLoader.destroy();
		}
		mLoader.init(configuration.getConfiguration());
	}

	public void displayImage(String uri, ImageView imageView) {
		mLoader.displayImage(uri, imageView);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		mLoader.displayImage(uri, imageView, options.getOptions());
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			final ImageLoadingListener listener) {
		mLoader.displayImage(uri, imageView, options.getOptions(),
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						listener.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						listener.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						listener.onLoadingCancelled(imageUri, view);
					}
				});
	}
}
