package com.quanenix.library.utils.imageloader.core;

import android.content.Context;

import com.quanenix.library.utils.imageloader.core.assist.QueueProcessingType;

/**
 * The loader's settings, built by {@link Builder}; each call hands on to Universal Image Loader's
 * configuration builder.
 */
public final class ImageLoaderConfiguration {

	private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration mConfiguration;

	private ImageLoaderConfiguration(Builder builder) {
		mConfiguration = builder.mBuilder.build();
	}

	com.nostra13.universalimageloader.core.ImageLoaderConfiguration getConfiguration() {
		return mConfiguration;
	}

	public static class Builder {

		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder threadPriority(int threadPriority) {
			mBuilder.threadPriority(threadPriority);
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			mBuilder.tasksProcessingOrder(
					com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(tasksProcessingType.name()));
			return this;
		}

		public Builder diskCacheSize(int maxCacheSize) {
			mBuilder.diskCacheSize(maxCacheSize);
			return this;
		}

		public Builder diskCacheFileCount(int maxFileCount) {
			mBuilder.diskCacheFileCount(maxFileCount);
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
