package com.quanenix.library.utils.imageloader.core.assist;

/**
 * Why a load failed: Universal Image Loader's type and cause.
 */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
