/*
 * Checks that columns ticked in SubscribeListActivity show up in MySubscribeActivity. The list
 * starts empty and the add button must start SubscribeListActivity. The test pauses the first
 * screen, builds the column screen itself and ticks two boxes, then resumes the first screen and
 * expects both ticked columns listed. Tapping the second entry must open DingYueWebView with that
 * column's GUID and title.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.webview.DingYueWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/** Nothing in the app starts MySubscribeActivity: it is started here directly. */
public class MySubscribeActivityTest extends AppTest {

	@Test
	public void tickedColumnsListedAndOpened() {
		ActivityController<MySubscribeActivity> mine = Robolectric.buildActivity(MySubscribeActivity.class).setup();
		ListView list = mine.get().findViewById(R.id.list_dingyue);
		assertEquals(0, list.getCount());
		mine.get().findViewById(R.id.linadd).performClick();
		assertEquals(SubscribeListActivity.class.getName(), shadowOf(mine.get()).getNextStartedActivity().getComponent().getClassName());
		// The count is checked only after resume, so the ticked columns must be picked up when the
		// screen returns, not when it is created.
		mine.pause();
		SubscribeListActivity columns = Robolectric.setupActivity(SubscribeListActivity.class);
		ListView boxes = columns.findViewById(R.id.list_subscribe);
		// Rows 3 and 1 are ticked in that order, and the list must then show 部门动态 before 图片新闻.
		boxes.getChildAt(3).findViewById(R.id.chenckbox).performClick(); // 部门动态
		boxes.getChildAt(1).findViewById(R.id.chenckbox).performClick(); // 图片新闻
		mine.resume();
		assertEquals(2, list.getCount());
		// Makes the list create its row views, so that getChildAt returns a row.
		shadowOf(list).populateItems();
		assertEquals("部门动态", ((TextView) list.getChildAt(0).findViewById(R.id.dingyue_name)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(mine.get()).getNextStartedActivity();
		assertEquals(DingYueWebView.class.getName(), intent.getComponent().getClassName());
		// Both extras are joined with '|' so that one assertion compares them.
		assertEquals("c7d1e0a2-0002-4f3b-9a21-000000000002|图片新闻", intent.getStringExtra("GUID") + "|" + intent.getStringExtra("WEBTITLE"));
	}
}
