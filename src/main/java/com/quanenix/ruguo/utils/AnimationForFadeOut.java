/*
 * Fades a view in and optionally back out using the anim_show and anim_disappear resources, both
 * given the same duration at construction. startAnimation and endAnimation each wait mDelayMs on a
 * CountDownTimer before starting their animation; the show animation's end makes the view visible
 * and, with auto-hide on, calls endAnimation. setDelay and setAutoHide only take effect if called
 * before the timer or animation end that reads them.
 */
package com.quanenix.ruguo.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quanenix.ruguo.R;

public class AnimationForFadeOut {
	private Context mContext;
	private View mView;
	private Animation mShowAnimation;
	private Animation mDisappearAnimation;
	/**
	 * Read only in init, so the duration is fixed once constructed; the default 2000 ms applies to
	 * both fade-in and fade-out.
	 */
	private int mDurationMs = 2000;
	private int mDelayMs = 0;
	private Boolean isAutoHide = false;

	public AnimationForFadeOut(Context context, View view) {
		this.mContext = context;
		this.mView = view;
		init();
	}

	public AnimationForFadeOut(Context context, View view, int ms) {
		this.mContext = context;
		this.mView = view;
		this.mDurationMs = ms;
		init();
	}

	private void init(){
		mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_show);
		mShowAnimation.setDuration(mDurationMs);
		mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mView.setVisibility(View.VISIBLE);
				if(isAutoHide){
					// The hide waits once, on endAnimation's timer.
					endAnimation();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		mDisappearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_disappear);
		mDisappearAnimation.setDuration(mDurationMs);
		mDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE keeps the view's layout space, so surrounding views do not shift when
				// it fades out.
				mView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}

	public void startAnimation(){
		// The interval equals the whole delay, so onTick does no work and only onFinish matters;
		// with the default delay of 0 the animation starts without waiting.
		new CountDownTimer(mDelayMs, mDelayMs) {
			public void onTick(long millisUntilFinished) {}

			public void onFinish() {
				mView.startAnimation(mShowAnimation);
			}
		}.start();
	}

	public void endAnimation(){
		new CountDownTimer(mDelayMs, mDelayMs) {
			public void onTick(long millisUntilFinished) {}

			public void onFinish() {
				mView.startAnimation(mDisappearAnimation);
			}
		}.start();
	}

	public void setAutoHide(Boolean isAutoHide){
		this.isAutoHide = isAutoHide;
	}

	public void setDelay(int ms){
		mDelayMs = ms;
	}
}
