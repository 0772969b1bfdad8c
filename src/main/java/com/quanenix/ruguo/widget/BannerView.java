package com.quanenix.ruguo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.widget.banner.BaseIndicatorBanner;
import com.quanenix.library.utils.imageloader.core.DisplayImageOptions;
import com.quanenix.library.utils.imageloader.core.ImageLoader;
import com.quanenix.ruguo.R;
import com.quanenix.ruguo.bean.BannerItem;

/**
 * The city home's banner: one page per BannerItem showing its image, with its title in the
 * bottom bar.
 */
public class BannerView extends BaseIndicatorBanner<BannerItem, BannerView> {
	/** The same placeholder shows while loading, for an empty URL and on failure. */
	private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_loading_bg)
			.showImageForEmptyUri(R.mipmap.default_loading_bg).showImageOnFail(R.mipmap.default_loading_bg).build();

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View onCreateItemView(int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(getItem(position).image, iv, mDisplayImageOptions);
		return iv;
	}

	@Override
	public void onTitleSlect(TextView tv, int position) {
		tv.setText(getItem(position).title);
	}
}
