/*
 * Checks the public letter list screen: date headers, refresh, paging, search, and the screens
 * opened from it. The list loads 20 letters a page from the test server. The retry test reuses
 * HG_ActivityTest.failThenRetry to cut the server off for one load and restore it for the next.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenlerix.android.appframework.ui.PullToLoadDataListView;

import org.junit.Test;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class GovermentEmailActivitiyTest extends MailboxCase {

	@Test
	public void publicLettersWithDateHeadersRefreshPageSearchAndOpen() throws Exception {
		addLetters(20, "");
		GovermentEmailActivitiy activity = start(GovermentEmailActivitiy.class);
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.pullsreachListView);
		// The first page holds 20 letters, which is exactly the 20 added, since the newest sort
		// ahead of the server's own letters.
		waitUntil(() -> count(list) == 20);
		// 按日期从新到旧；换一天的行才显示日期
		String[] shown = new String[3];
		// Rows are built straight from the adapter. A row shows its date line only when its day
		// differs from the row above: rows 0 and 1 fall on different days, so both show a date,
		// while row 2 shares row 1's day and shows none.
		for (int row = 0; row < 3; row++) {
			View view = rows(list).getView(row, null, list);
			shown[row] = EmailMessageActivityTest.texts(view.findViewById(R.id.list_item_politics_status))
					+ EmailMessageActivityTest.texts(view.findViewById(R.id.list_item_title))
					+ (view.findViewById(R.id.list_date_Line).getVisibility() == View.VISIBLE
							? EmailMessageActivityTest.texts(view.findViewById(R.id.redate)) : "");
		}
		assertEquals("08:20\n测试信件20\n04月03日\n", shown[0]);
		assertEquals("08:19\n测试信件19\n04月02日\n", shown[1]);
		assertEquals("08:18\n测试信件18\n", shown[2]);

		// Giving L1 the latest reply time moves it to the top, so after the refresh its title
		// heads the list.
		server.mailbox.find(EmailMessageActivityTest.L1).respDate = "2015-05-01 10:00:00";
		list.onDropDown();
		waitUntil(() -> title(list, 0).equals("胶州湾大道路灯不亮"));
		assertTrue(EmailMessageActivityTest.texts(list).contains("最后更新于 "));
		// 20 added letters plus the server's 5 make 25, so the second page brings 5 rows and ends
		// paging.
		list.onBottom();
		waitUntil(() -> count(list) == 25);
		assertFalse(list.isHasMore());

		EditText box = (EditText) activity.findViewById(R.id.letter_filter_edit);
		box.setText("供暖");
		enter(box);
		waitUntil(() -> count(list) == 1);
		assertEquals("小区供暖温度不达标", title(list, 0));
		// Clearing the box reloads the full first page with no Enter needed.
		box.setText("");
		waitUntil(() -> count(list) == 20);

		// Position 1 is the first letter row, which is L1 after the refresh, because the list's
		// header view takes position 0.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmailMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(EmailMessageActivityTest.L1, open.getStringExtra("letterguid"));
		assertEquals("公开", open.getStringExtra("status"));
		activity.findViewById(R.id.writeEmail).performClick();
		assertEquals(WirteLetterActivity1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedPageOrRefreshIsTriedAgain() throws Exception {
		addLetters(20, "");
		GovermentEmailActivitiy activity = start(GovermentEmailActivitiy.class);
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.pullsreachListView);
		waitUntil(() -> count(list) == 20);
		// Each case runs twice: once with the server unreachable, then once reachable. The page
		// case ends at 25 rows, and the refresh case returns to a 20-row first page.
		HG_ActivityTest.failThenRetry(server, list, list::onBottom, () -> count(list) == 25);
		HG_ActivityTest.failThenRetry(server, list, list::onDropDown, () -> count(list) == 20);
	}

	@Test
	public void failedLoadIsSaid() throws Exception {
		server.stop();
		start(GovermentEmailActivitiy.class);
		assertEquals("加载数据失败", waitForToast());
	}
}
