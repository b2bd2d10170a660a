/*
 * A horizontally scrolling row of text tabs, one per page of the bound ViewPager. setViewPager
 * makes this view the pager's page change listener and builds the tabs. A tab click moves the
 * pager, and the pager's onPageSelected comes back to setCurrentItem, which restyles the tabs and
 * scrolls the selected one toward the centre. Padding, width, font size and icon position are read
 * only while tabs are built, so they must be set before setViewPager or be followed by
 * notifyDataSetChanged.
 */
package com.fenlerix.android.appframework.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.appframework.controls.TabPageControl;

/**
 * 分页标签栏：每页一个标签，点击切换分页，选中的标签高亮；分页切换事件转给外部监听
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Receives each pager event after this view has handled it; setViewPager takes the pager's own
	 * listener slot, so other listeners go here.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;
	private int mTextColor = Color.BLACK;
	private int mSelectedTextColor = Color.BLACK;
	/**
	 * -1 means unset and gives a 10 dp default; any value of 0 or more is used as-is in pixels.
	 */
	private int mTabPadding = -1;
	/**
	 * 0 lets tabs share the width equally by weight; a positive value gives each tab that fixed
	 * pixel width.
	 */
	private int mTabWidth = 0;
	/**
	 * 0 keeps the TextView's default size; a positive value is taken as sp.
	 */
	private float mFontSize = 0;
	/**
	 * 0 means tab backgrounds are neither set nor cleared on selection.
	 */
	private int mSelectedResource = 0;
	private TabPageControl.TabIconPosition mIconPosition;

	public TabPageIndicator(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabTextColor(int normal, int selected) {
		mTextColor = normal;
		mSelectedTextColor = selected;
	}

	public void setTabPadding(int padding) {
		mTabPadding = padding;
	}

	public void setTabWidth(int width) {
		mTabWidth = width;
	}

	public void setFontSize(float size) {
		mFontSize = size;
	}

	public void setTabItemSelectedResource(int resId) {
		mSelectedResource = resId;
	}

	public void setTabIconPosition(TabPageControl.TabIconPosition position) {
		mIconPosition = position;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** 绑定前预选的标签 */
	public void setSelectedTabIndex(int index) {
		mSelectedTabIndex = index;
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		// Replaces any page change listener the pager already had.
		pager.setOnPageChangeListener(this);
		// The pager must already have its adapter, because the tabs are built from it right away.
		notifyDataSetChanged();
	}

	/** 按分页重建标签 */
	public void notifyDataSetChanged() {
		// Rebuilds from scratch, so calling it again after the adapter changes leaves no stale
		// tabs.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Icons come only from adapters that also implement IconPagerAdapter; otherwise 0
			// means no icon.
			int icon = adapter instanceof IconPagerAdapter ? ((IconPagerAdapter) adapter).getIconResId(i) : 0;
			addTab(i, adapter.getPageTitle(i), icon);
		}
		// Clamps a preselected index past the end, e.g. 5 with 3 pages becomes 2.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
	}

	private void addTab(final int index, CharSequence title, int iconResId) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setClickable(true);
		if (mTabPadding >= 0) {
			tab.setPadding(mTabPadding, mTabPadding, mTabPadding, mTabPadding);
		} else {
			// 10 dp in pixels, e.g. 20 px at density 2.0.
			int p = (int) (10 * getResources().getDisplayMetrics().density);
			tab.setPadding(p, p, p, p);
		}
		if (mFontSize > 0) {
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
		}
		if (iconResId != 0) {
			// Without a set position the icon goes above the text.
			TabPageControl.TabIconPosition position = mIconPosition == null ? TabPageControl.TabIconPosition.TOP : mIconPosition;
			tab.setCompoundDrawablesWithIntrinsicBounds(
					position == TabPageControl.TabIconPosition.LEFT ? iconResId : 0,
					position == TabPageControl.TabIconPosition.TOP ? iconResId : 0,
					position == TabPageControl.TabIconPosition.RIGHT ? iconResId : 0,
					position == TabPageControl.TabIconPosition.BOTTOM ? iconResId : 0);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager; the highlight follows when the pager reports the change
				// through onPageSelected.
				mViewPager.setCurrentItem(index);
			}
		});
		// With no fixed width, WRAP_CONTENT plus weight 1 makes the tabs share the leftover space.
		LinearLayout.LayoutParams params = mTabWidth > 0
				? new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
		mTabLayout.addView(tab, params);
	}

	/** 选中标签并切换到该分页 */
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		// A tab click reaches here twice: once through onPageSelected and again only if the pager
		// differs, so the pager is never set twice for one change.
		if (mViewPager.getCurrentItem() != item) {
			mViewPager.setCurrentItem(item);
		}
		// Every tab is restyled, not only the old and new ones, which also covers tabs just
		// rebuilt.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
			if (mSelectedResource > 0) {
				tab.setBackgroundResource(selected ? mSelectedResource : 0);
			}
			if (selected) {
				final View selectedTab = tab;
				// Posted so the scroll uses tab positions after layout; right after a rebuild the
				// new tabs have not been measured yet.
				post(new Runnable() {
					@Override
					public void run() {
						// Centres the tab, e.g. a tab at left 300 px and 100 px wide in a 400 px
						// view scrolls to 300 - (400 - 100) / 2 = 150.
						smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Updates the highlight first, then forwards the event to the outside listener.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
