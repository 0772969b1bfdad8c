/*
 * A paging banner whose items are drawable resource ids: each page is a full-size, centre-cropped
 * image, and the last page also gets a start button near its bottom. The button looks up the
 * listener only when clicked, so setStartClickListener may be called before or after the pages are
 * built. scrollToNextItem is overridden so automatic paging stops on the last page instead of
 * going on.
 */
package com.quanenix.ruguo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenix.lib.widget.banner.BaseIndicatorBanner;
import com.quanenix.ruguo.R;

/**
 * The guide pages: one image resource per page, and on the last page a start button that calls
 * the listener given to setStartClickListener. The automatic scroll stops on the last page.
 */
public class GuideView extends BaseIndicatorBanner<Integer, GuideView> {
	private View.OnClickListener mStartClickListener;

	public GuideView(Context context) {
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStartClickListener(View.OnClickListener listener) {
		mStartClickListener = listener;
	}

	@Override
	public View onCreateItemView(int position) {
		FrameLayout page = new FrameLayout(mContext);
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(getItem(position));
		page.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// The last page is judged by mDatas' size when the page is made; with a single item that
		// page is both first and last and gets the button.
		if (position == mDatas.size() - 1) {
			Button startBtn = new Button(mContext);
			startBtn.setText(R.string.guide_view_start);
			startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click before any listener is set does nothing.
					if (mStartClickListener != null) {
						mStartClickListener.onClick(v);
					}
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// 48dp above the bottom edge, turned into pixels for the screen's density.
			params.bottomMargin = dp2px(48);
			page.addView(startBtn, params);
		}
		return page;
	}

	@Override
	public void onTitleSlect(TextView tv, int position) {
	}

	@Override
	protected void scrollToNextItem(int currentItem) {
		// With 4 pages, positions 0 to 2 advance and position 3 stays put; an empty list never
		// advances, because size minus one is -1.
		if (currentItem < mDatas.size() - 1) {
			super.scrollToNextItem(currentItem);
		}
	}
}
