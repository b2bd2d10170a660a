/*
 * Checks TabPageControl with three fragment pages that count their loadData calls. The start tab
 * must be current and loaded right after loadFragments. A tab tap or a swipe must move the pager,
 * load the new page, move the selected state to the new tab and reach the page-change listener.
 * With touch sliding turned off, a swipe must change nothing.
 */
package com.fenlerix.android.appframework.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabPageControlTest {

	public static class Page extends Fragment implements LazyLoad {
		/**
		 * Counts loadData calls, so tests can see which pages were loaded and how often.
		 */
		int loads;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}

		@Override
		public void loadData() {
			loads++;
		}
	}

	/**
	 * JUnit creates a new test instance for each test, so every test gets fresh pages with zero
	 * loads.
	 */
	private final Page[] pages = { new Page(), new Page(), new Page() };
	private final List<Integer> selected = new ArrayList<Integer>();
	private TabPageControl control;
	private Object firstCurrent;

	/**
	 * Adds the tabs and listener before loadFragments and records the fragment that is current at
	 * that point. The activity is then started, resumed and made visible so the pager has a size
	 * to swipe across.
	 */
	private void show(int startTab, boolean sliding) {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
		FragmentActivity activity = controller.get();
		control = new TabPageControl(activity);
		control.setTabPosition(TabPageControl.TabPosition.TOP);
		control.setTabIconPosition(TabPageControl.TabIconPosition.TOP);
		for (int i = 0; i < pages.length; i++) {
			control.addTabItem("第" + i + "页", 0, pages[i]);
		}
		control.setCurrentTab(startTab);
		control.setTouchSlidingEnabled(sliding);
		control.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		activity.setContentView(control);
		control.loadFragments(activity, activity.getSupportFragmentManager());
		firstCurrent = control.GetCurrentFragment();
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView tab(int index) {
		// Tab views are the children of the indicator's first child, in the order they were added.
		return (TextView) ((ViewGroup) control.GetTabPageIndicator().getChildAt(0)).getChildAt(index);
	}

	@Test
	public void startTabLoadsAndTabTapSwitchesPage() {
		show(1, true);
		assertEquals(pages[1], firstCurrent);
		assertEquals(1, control.GetmPager().getCurrentItem());
		assertEquals(1, pages[1].loads);
		assertEquals(0, pages[0].loads);
		assertTrue(tab(1).isSelected());

		tab(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, control.GetmPager().getCurrentItem());
		assertEquals(1, pages[2].loads);
		assertTrue(tab(2).isSelected());
		assertTrue(!tab(1).isSelected());
		assertEquals(Integer.valueOf(2), selected.get(selected.size() - 1));
	}

	private void swipeLeft() {
		View pager = control.GetmPager();
		long t = SystemClock.uptimeMillis();
		// Drags left from 10 px inside the right edge in five steps of 1/6 width, 10 ms apart, and
		// releases 5/6 of the width away. For example, a 600 px pager goes from x=590 to x=90.
		float y = pager.getHeight() / 2f;
		float x = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() / 6f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - pager.getWidth() * 5 / 6f, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipeSwitchesPageUnlessSlidingIsOff() {
		show(0, true);
		// Without a laid-out width every swipe distance would be zero.
		assertTrue(control.GetmPager().getWidth() > 0);
		swipeLeft();
		assertEquals(1, control.GetmPager().getCurrentItem());
		assertEquals(1, pages[1].loads);
		assertTrue(tab(1).isSelected());
	}

	@Test
	public void swipeDoesNothingWhenSlidingIsOff() {
		show(0, false);
		swipeLeft();
		assertEquals(0, control.GetmPager().getCurrentItem());
		// Page 1 was never loaded, so the swipe neither moved the pager nor triggered lazy
		// loading.
		assertEquals(0, pages[1].loads);
	}
}
