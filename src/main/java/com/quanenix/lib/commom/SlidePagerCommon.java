package com.quanenix.lib.commom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.quanenix.lib.adapter.ViewPagerAdapter;

import java.util.Arrays;

/**
 * Radio tabs over a ViewPager with a cursor under the checked tab: checking a radio shows its
 * page; turning a page checks its radio and slides the cursor along. Tab i goes with page i.
 */
public class SlidePagerCommon implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	private Context mContext;

	private RadioGroup mRadioGroup;

	private int[] mRadioIds;

	private ImageView mCursor;

	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	public SlidePagerCommon(Context context) {
		mContext = context;
	}

	/**
	 * The tabs, in page order.
	 */
	public void addSlideRadioId(RadioGroup radioGroup, int... radioIds) {
		mRadioGroup = radioGroup;
		mRadioIds = radioIds;
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * The cursor is made one tab wide (the screen width shared by the tabs added before).
	 */
	public void addCursor(ImageView cursor) {
		mCursor = cursor;
		ViewGroup.LayoutParams params = cursor.getLayoutParams();
		params.width = getTabWidth();
		cursor.setLayoutParams(params);
	}

	/**
	 * One page per view, in tab order; the first tab is checked.
	 */
	public void buildViewPager(ViewPager viewPager, View... views) {
		mViewPager = viewPager;
		viewPager.setAdapter(new ViewPagerAdapter(Arrays.asList(views)));
		viewPager.addOnPageChangeListener(this);
		mRadioGroup.check(mRadioIds[0]);
	}

	/**
	 * Also told of every page change.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		mOnPageChangeListener = l;
	}

	/**
	 * The index of the page shown (that of its tab).
	 */
	public int getCurrentSelectId() {
		return mViewPager.getCurrentItem();
	}

	private int getTabWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels / mRadioIds.length;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < mRadioIds.length; i++) {
			if (mRadioIds[i] == checkedId) {
				mViewPager.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCursor.setTranslationX((position + positionOffset) * getTabWidth());
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mRadioGroup.check(mRadioIds[position]);
		mCursor.setTranslationX(position * getTabWidth());
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
