package com.quanenix.lib.widget.banner.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager banner: one page per data item, built by the subclass in onCreateItemView, and a
 * bottom bar holding a title that the subclass fills in onTitleSlect for the selected page.
 * startScroll moves to the next page every few seconds (after the last page comes the first) and
 * a touch holds it while the finger is down. A page tap reports its position.
 *
 * @param <E> the data item of a page
 * @param <T> the subclass itself, returned by the setters
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
	/** Time a page stays before the next one comes in, in milliseconds. */
	private static final long SCROLL_PERIOD = 5000;

	protected Context mContext;
	protected List<E> mDatas = new ArrayList<E>();
	private ViewPager mViewPager;
	/** The bottom bar; the title is its first child. */
	protected LinearLayout mBottomBarLl;
	private TextView mTitleTv;

	private OnBannerItemClickListener mOnBannerItemClickListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mIsAutoScroll;

	private Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollToNextItem(mViewPager.getCurrentItem());
			mHandler.postDelayed(this, SCROLL_PERIOD);
		}
	};

	public BaseBanner(Context context) {
		this(context, null);
	}

	public BaseBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		mViewPager = new ViewPager(context);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}
		});
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		int padding = dp2px(10);
		mBottomBarLl = new LinearLayout(context);
		mBottomBarLl.setOrientation(LinearLayout.HORIZONTAL);
		mBottomBarLl.setGravity(Gravity.CENTER_VERTICAL);
		mBottomBarLl.setPadding(padding, padding / 2, padding, padding / 2);
		mTitleTv = new TextView(context);
		mTitleTv.setTextColor(Color.WHITE);
		mTitleTv.setShadowLayer(2, 1, 1, Color.BLACK);
		mTitleTv.setSingleLine(true);
		mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
		mBottomBarLl.addView(mTitleTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(mBottomBarLl, barParams);
	}

	/** Builds the view of the page at position; getItem(position) is its data. */
	public abstract View onCreateItemView(int position);

	/** Sets the bottom bar's title for the page at position when it becomes the selected one. */
	public abstract void onTitleSlect(TextView tv, int position);

	/** Shows one page per item, from the first page on. */
	@SuppressWarnings("unchecked")
	public T setDataSource(List<E> list) {
		mDatas = list == null ? new ArrayList<E>() : list;
		mViewPager.setAdapter(new BannerAdapter());
		if (!mDatas.isEmpty()) {
			onPageChanged(0);
		}
		return (T) this;
	}

	public E getItem(int position) {
		return mDatas.get(position);
	}

	@SuppressWarnings("unchecked")
	public T setOnItemClickListener(OnBannerItemClickListener listener) {
		mOnBannerItemClickListener = listener;
		return (T) this;
	}

	/** Starts moving to the next page every few seconds; nothing moves with fewer than two pages. */
	public void startScroll() {
		if (mDatas.size() < 2) {
			return;
		}
		mIsAutoScroll = true;
		scheduleScroll();
	}

	/**
	 * Plans the next automatic step from now on, only while the banner is on screen (a banner
	 * filled after its screen closed holds no callback).
	 */
	private void scheduleScroll() {
		mHandler.removeCallbacks(mScrollTask);
		if (mIsAutoScroll && ViewCompat.isAttachedToWindow(this)) {
			mHandler.postDelayed(mScrollTask, SCROLL_PERIOD);
		}
	}

	/** The automatic step from the page at currentItem: the next one, or the first after the last. */
	protected void scrollToNextItem(int currentItem) {
		mViewPager.setCurrentItem((currentItem + 1) % mDatas.size(), true);
	}

	/** The page at position became the selected one. */
	protected void onPageChanged(int position) {
		onTitleSlect(mTitleTv, position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The finger holds the automatic scroll; it goes on after the finger is lifted.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mScrollTask);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scheduleScroll();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Off screen nothing moves; attaching again goes on.
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}

	protected int dp2px(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = onCreateItemView(position);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnBannerItemClickListener != null) {
						mOnBannerItemClickListener.onBannerItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** Told which page was tapped; the position indexes the data source. */
	public interface OnBannerItemClickListener {
		void onBannerItemClick(int position);
	}
}
