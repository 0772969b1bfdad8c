package com.quanenix.library.utils.imageloader.core;

import com.quanenix.library.utils.imageloader.core.display.RoundedBitmapDisplayer;

/**
 * How one image is shown: the drawables for loading, an empty uri and a failure, and the
 * displayer. Built by {@link Builder}, handing on to Universal Image Loader's options.
 */
public final class DisplayImageOptions {

	private final com.nostra13.universalimageloader.core.DisplayImageOptions mOptions;

	private DisplayImageOptions(Builder builder) {
		mOptions = builder.mBuilder.build();
	}

	com.nostra13.universalimageloader.core.DisplayImageOptions getOptions() {
		return mOptions;
	}

	public static class Builder {

		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mBuilder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder showImageOnLoading(int imageRes) {
			mBuilder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			mBuilder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			mBuilder.showImageOnFail(imageRes);
			return this;
		}

		public Builder displayer(RoundedBitmapDisplayer displayer) {
			mBuilder.displayer(displayer);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
