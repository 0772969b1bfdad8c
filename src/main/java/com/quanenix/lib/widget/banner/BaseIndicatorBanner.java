/*
 * Adds page dots to BaseBanner: the constructor appends a horizontal row after the title in the
 * bottom bar, setDataSource rebuilds one dot per item, and each page change recolors every dot so
 * that only the selected index is white.
 */
package com.quanenix.lib.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quanenix.lib.widget.banner.base.BaseBanner;

import java.util.List;

/**
 * A banner with a row of dots at the right of its bottom bar, one per page; the selected page's
 * dot is white, the others are faint.
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {
	private static final int DOT_SELECTED_COLOR = Color.WHITE;
	/**
	 * The same white as the selected dot, with a lowered alpha byte so the page behind shows
	 * through.
	 */
	private static final int DOT_UNSELECTED_COLOR = 0x88FFFFFF;

	private LinearLayout mIndicatorLl;

	public BaseIndicatorBanner(Context context) {
		this(context, null);
	}

	public BaseIndicatorBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIndicatorLl = new LinearLayout(context);
		mIndicatorLl.setOrientation(LinearLayout.HORIZONTAL);
		mBottomBarLl.addView(mIndicatorLl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public T setDataSource(List<E> list) {
		// Dots are rebuilt before super.setDataSource runs, because super calls onPageChanged(0)
		// for a non-empty list and that call colors the new dots; a null list leaves the row
		// empty.
		mIndicatorLl.removeAllViews();
		// Sizes are converted from dp to pixels; for example, 6 dp at density 2 gives 12 px.
		int size = dp2px(6);
		int margin = dp2px(3);
		for (int i = 0; list != null && i < list.size(); i++) {
			View dot = new View(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = margin;
			params.rightMargin = margin;
			mIndicatorLl.addView(dot, params);
		}
		return super.setDataSource(list);
	}

	@Override
	protected void onPageChanged(int position) {
		super.onPageChanged(position);
		for (int i = 0; i < mIndicatorLl.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? DOT_SELECTED_COLOR : DOT_UNSELECTED_COLOR);
			mIndicatorLl.getChildAt(i).setBackground(dot);
		}
	}
}
