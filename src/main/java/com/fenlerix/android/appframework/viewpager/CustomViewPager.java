/*
 * A ViewPager whose swipe gestures can be turned off. With sliding disabled it neither intercepts
 * nor handles touches, so children still receive them and pages change only through
 * setCurrentItem.
 */
package com.fenlerix.android.appframework.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动切换的 ViewPager
 */
public class CustomViewPager extends ViewPager {
	private boolean touchSlidingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchSlidingEnabled(boolean enabled) {
		touchSlidingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the short-circuit skips the superclass entirely, so no drag is tracked.
		return touchSlidingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchSlidingEnabled && super.onTouchEvent(ev);
	}
}
