/*
 * A checkable button that draws its own on/off look: init sets up a state-list background, padding
 * and centring, and showState rewrites the label and text colour from isChecked. Because
 * setChecked is overridden to call showState after the state changes, a click or code that sets
 * the state refreshes the label along with the background.
 */
package com.fenlerix.android.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 开关按钮：点一下切换，开时蓝底白字“开”，关时灰底深色字“关”。
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 状态背景：选中（开）为标题栏蓝，未选中（关）为浅灰
		Resources res = getResources();
		StateListDrawable bg = new StateListDrawable();
		// The checked entry must come before the empty state set, because a StateListDrawable uses
		// the first matching entry and the empty set matches every state; in the other order the
		// background would stay grey.
		bg.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(res.getColor(R.color.titlebar)));
		bg.addState(new int[0], new ColorDrawable(res.getColor(R.color.line)));
		setBackgroundDrawable(bg);
		// Padding is 8 dp converted to pixels. At density 2.0 that is 16 px top and bottom and 32
		// px left and right.
		int pad = (int) (8 * res.getDisplayMetrics().density);
		setPadding(pad * 2, pad, pad * 2, pad);
		setGravity(Gravity.CENTER);
		setClickable(true);
		showState();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		showState();
	}

	private void showState() {
		boolean on = isChecked();
		setText(on ? "开" : "关");
		setTextColor(getResources().getColor(on ? R.color.white : R.color.text));
	}
}
