/*
 * Image banner over Img items, built on the indicator banner base. The base asks onCreateItemView
 * for each page, which inflates a layout and hands the item's path to the shared ImageLoader.
 * onTitleSlect is empty, so selecting a page sets no title text.
 */
package com.quanenix.ruguo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.widget.banner.BaseIndicatorBanner;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.Img;

public class RestaurantView extends BaseIndicatorBanner<Img, RestaurantView> {
	private ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#555555"));
	/**
	 * One options object serves every page, so the same default background shows while loading,
	 * for an empty URI and on failure.
	 */
	private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_loading_bg).showImageForEmptyUri(R.mipmap.default_loading_bg)
			.showImageOnFail(R.mipmap.default_loading_bg).build();

	public RestaurantView(Context context) {
		// Both shorter constructors chain to the three-argument one, passing null attributes and
		// style 0.
		this(context, null);
	}

	public RestaurantView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RestaurantView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View onCreateItemView(int position) {
		// A new view is inflated on every call, with no parent.
		View inflate = View.inflate(mContext, R.layout.main_content_banner_item, null);
		ImageView iv = (ImageView) inflate.findViewById(R.id.banner_iv);
		Img item = getItem(position);
		ImageLoader.getInstance().displayImage(item.path, iv, mDisplayImageOptions);

		return inflate;
	}

	@Override
	public void onTitleSlect(TextView tv, int position) {
	}
}
