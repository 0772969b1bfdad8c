package com.quanenix.library.utils.imageloader.core.display;

/**
 * Shows the loaded bitmap with rounded corners (Universal Image Loader's displayer).
 */
public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
