/*
 * Gives an icon resource for each page index; TabPageIndicator reads it for tab icons.
 */
package com.fenlerix.android.appframework.viewpager;

/**
 * 分页标签的图标
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
