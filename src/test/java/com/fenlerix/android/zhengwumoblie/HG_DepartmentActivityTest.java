/*
 * Checks the screen for a single interview room, opened with the room's guid as the "guid" extra.
 * The list pages 15 interviews at a time and supports refresh, paging, retry after a failed load,
 * and opening an interview in the Q&A screen. It shares the row helpers, fillRoom and
 * failThenRetry with HG_ActivityTest.
 */
package com.fenlerix.android.zhengwumoblie;

import static com.fenlerix.android.zhengwumoblie.HG_ActivityTest.rows;
import static com.fenlerix.android.zhengwumoblie.HG_ActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class HG_DepartmentActivityTest extends AppTest {

	private HG_DepartmentActivity open(String room) {
		Intent intent = new Intent().putExtra("guid", room);
		return Robolectric.buildActivity(HG_DepartmentActivity.class, intent).setup().get();
	}

	@Test
	public void listsRefreshesLoadsMoreAndOpensAnInterview() throws Exception {
		HG_ActivityTest.fillRoom(server.interview);
		HG_DepartmentActivity activity = open("room-jy");
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.pulldepertmentListView);
		// This screen pages 15 rows, so of room-jy's 21 interviews, 15 show first.
		waitUntil(() -> rows(list) == 15);
		assertEquals("义务教育招生政策解读", title(list, 0));

		// Page 2 holds the remaining 6, making 21 in all, and the oldest added interview ends the
		// list.
		HG_ActivityTest.failThenRetry(server, list, list.findViewById(R.id.drop_down_list_footer_button)::performClick, () -> rows(list) == 21);
		assertEquals("教育访谈1", title(list, 20));
		// Page 3 is empty, so paging stops with 21 rows.
		list.findViewById(R.id.drop_down_list_footer_button).performClick();// 第 3 页是空的
		waitUntil(() -> !list.isHasMore());
		assertEquals(21, rows(list));

		// Removing the room's own interview leaves 20, so the refreshed first page is the 15
		// newest added, led by 教育访谈20, with more still to load.
		server.interview.interviews.removeIf(iv -> iv.guid.equals("iv-1005"));
		HG_ActivityTest.failThenRetry(server, list, list::onDropDown, () -> rows(list) == 15);
		assertEquals("教育访谈20", title(list, 0));
		assertTrue(list.isHasMore());
		TextView second = (TextView) list.findViewById(R.id.drop_down_list_header_second_text);
		// A successful refresh writes a "最后更新于 " time into the header's second line.
		assertTrue(second.getText().toString().startsWith("最后更新于 "));

		// Position 1 is the first interview row, after the header view.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionAndAnswerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("iv-x20", intent.getStringExtra("guid"));
		assertEquals("嘉宾简介20", intent.getStringExtra("guestname"));
		assertEquals("教育访谈20", intent.getStringExtra("title"));
		assertEquals("2", intent.getStringExtra("questionid"));
	}

	@Test
	public void failedLoadSaysSoAndPullingDownLoadsIt() throws Exception {
		// The server is unreachable from the start, so the first load fails. The screen stays
		// open, and pulling down once the server is reachable loads room-jt's 3 interviews.
		HG_ActivityTest.reach(server, false);
		HG_DepartmentActivity activity = open("room-jt");
		assertEquals("获取数据失败！", waitForToast());
		assertFalse(activity.isFinishing());
		HG_ActivityTest.reach(server, true);
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.pulldepertmentListView);
		list.onDropDown();
		waitUntil(() -> rows(list) == 3);
	}
}
