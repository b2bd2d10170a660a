/*
 * Runs with RobolectricTestRunner alone, without AppTest or its server. It checks the version
 * shown on the version screen, and that ticks in the column list feed the My Subscriptions list
 * once that screen resumes. One MySubscribeActivity controller is kept for the whole test, so its
 * list can be read again after pause and resume, and openList reaches the column list only through
 * the intent the add row starts.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

@RunWith(RobolectricTestRunner.class)
public class SubscribeListActivityTest {

	@Test
	public void versionInfoShowsTheVersion() {
		VersionInfoActivity activity = Robolectric.setupActivity(VersionInfoActivity.class);
		// The version screen shows 1.0.6 with its label.
		assertEquals("当前版本：1.0.6", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
	}

	@Test
	public void ticksAddAndRemoveWhatMySubscriptionsLists() {
		ActivityController<MySubscribeActivity> mine = Robolectric.buildActivity(MySubscribeActivity.class).setup();
		ListView listed = mine.get().findViewById(R.id.list_dingyue);
		assertEquals(0, listed.getCount());

		SubscribeListActivity list = openList(mine);
		ListView columns = list.findViewById(R.id.list_subscribe);
		// The column list offers seven columns.
		assertEquals(7, columns.getCount());
		// Ticking rows 0, 4 and 5 and then row 0 again leaves only rows 4 and 5 subscribed.
		tick(columns, 0);
		tick(columns, 4);
		tick(columns, 5);
		tick(columns, 0); // 取消勾选
		list.findViewById(R.id.linback).performClick();
		assertTrue(list.isFinishing());
		// Pausing and resuming makes My Subscriptions read the subscriptions again; idling runs
		// the list update that this posts.
		mine.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		// Names are read from child views, which exist only for rows that have been laid out.
		for (int i = 0; i < listed.getChildCount(); i++) {
			names.add(((TextView) listed.getChildAt(i).findViewById(R.id.dingyue_name)).getText().toString());
		}
		// Rows 4 and 5 of the column list appear here in that order.
		assertEquals("[公告公示, 政府公文]", names.toString());

		// opened again, the list shows the subscribed columns ticked
		columns = openList(mine).findViewById(R.id.list_subscribe);
		// Every laid-out row must be ticked exactly when it is row 4 or row 5.
		for (int i = 0; i < columns.getChildCount(); i++) {
			assertEquals("row " + i, i == 4 || i == 5, ((CheckBox) columns.getChildAt(i).findViewById(R.id.chenckbox)).isChecked());
		}
	}

	/**
	 * Builds the column list from the very intent the add row started, so any extras it carries
	 * reach the screen.
	 */
	private static SubscribeListActivity openList(ActivityController<MySubscribeActivity> mine) {
		mine.get().findViewById(R.id.linadd).performClick();
		Intent intent = shadowOf(mine.get()).getNextStartedActivity();
		assertEquals(SubscribeListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SubscribeListActivity.class, intent).setup().get();
	}

	private static void tick(ListView columns, int row) {
		// Each click toggles the row's checkbox, so a second click on the same row undoes the
		// first.
		columns.getChildAt(row).findViewById(R.id.chenckbox).performClick();
	}
}
