package com.quanenix.lib.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button (the platform's clear icon, one line high) at its right end.
 * The button shows while the field has focus and text; a tap on it empties the field and calls
 * the OnEditTextClearListener.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;
	private OnEditTextClearListener mOnEditTextClearListener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = getLineHeight();
		mClearDrawable.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	public void setOnTextClearListener(OnEditTextClearListener listener) {
		mOnEditTextClearListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap released on the clear button empties the field.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
				setText("");
				if (mOnEditTextClearListener != null) {
					mOnEditTextClearListener.onEditTextClearListener();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	/** Shows the clear button only while focused with text. */
	private void updateClearIcon() {
		// Also called by the super constructor, before the button is known.
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = hasFocus() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		if ((drawables[2] != null) != visible) {
			setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
		}
	}

	/** Told when the clear button has emptied the field. */
	public interface OnEditTextClearListener {
		void onEditTextClearListener();
	}
}
