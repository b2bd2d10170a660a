/*
 * An EditText that shows a clear icon in its right compound drawable slot only while it is focused
 * and not empty. Focus changes and text changes both re-run updateClearIcon, which keeps the left,
 * top and bottom drawables. An ACTION_UP within the icon's horizontal span empties the text.
 */
package com.fenlerix.android.bean;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 带清除图标的输入框：有焦点且有内容时右侧显示图标，点图标清空内容。
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 布局里指定了右侧图标就用它，否则用默认图标
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.search_clear);
		}
		// setCompoundDrawables uses the bounds as given, so they are fixed to the intrinsic size
		// once here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (clearDrawable == null) {
			return; // 父类构造期间
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checked only on release and only while the icon shows; the hit span runs inward from the
		// right padding by the icon's width, e.g. a 500 px view with 10 px padding and a 40 px
		// icon gives x from 450 to 490.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			int left = right - clearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				// Empty text triggers onTextChanged, which hides the icon again.
				setText("");
				// Returning true keeps the superclass from also handling this release.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
