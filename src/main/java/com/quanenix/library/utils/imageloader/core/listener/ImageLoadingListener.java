package com.quanenix.library.utils.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.quanenix.library.utils.imageloader.core.assist.FailReason;

/**
 * Told, on the main thread, when a display starts and how it ends.
 */
public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}
