/*
 * Checks the interview rooms screen in three modes. It shows a letter-indexed room list with a
 * side bar when Constants.TabDeptID is null, a room's past interviews when it holds a room guid,
 * and search results when a key is entered. The static helpers rows, title, reach and
 * failThenRetry are shared with the mailbox and department tests. Because TabDeptID is static, it
 * is reset around every test so no room choice carries from one test to the next.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.bean.ClearEditText;
import com.fenlerix.android.bean.SortModel;
import com.fenlerix.android.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;
import standin.InterviewService;
import standin.StandInServer;

public class HG_ActivityTest extends AppTest {

	@Before
	@After
	public void resetRoom() {
		Constants.TabDeptID = null;
	}

	/** Gives the education room 20 more past interviews (21 in all, one more than a page). */
	static void fillRoom(InterviewService service) {
		for (int i = 1; i <= 20; i++) {
			service.interviews.add(new InterviewService.Interview("iv-x" + i, "room-jy", "教育访谈" + i, "嘉宾" + i,
					"嘉宾简介" + i, "2014/1/" + i + " 9:00:00", "2014/1/" + i + " 10:00:00"));
		}
	}

	/**
	 * The adapter's count includes header and footer views, so both are subtracted. A list with no
	 * adapter yet counts as 0 rows.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	static String title(ListView list, int row) {
		return ((HashMap<String, Object>) list.getItemAtPosition(row + list.getHeaderViewsCount())).get("title").toString();
	}

	/** Makes the stand-in server unreachable (calls fail) or reachable again. */
	static void reach(StandInServer server, boolean yes) {
		// Port 1 makes requests fail, while the server's own port makes them succeed again. The
		// same server and its data remain usable afterwards, unlike after stop.
		System.setProperty("http.proxyPort", yes ? String.valueOf(server.getPort()) : "1");
	}

	/** Runs a list load that fails, waits until the list has left its loading state, then runs it again and waits until it has loaded. */
	static void failThenRetry(StandInServer server, PullToLoadDataListView list, Runnable load, Callable<Boolean> loaded) throws Exception {
		TextView footer = list.findViewById(R.id.drop_down_list_footer_button);
		TextView header = list.findViewById(R.id.drop_down_list_header_default_text);
		reach(server, false);
		load.run();
		waitUntil(() -> !footer.getText().toString().equals("正在加载...") && (header == null || !header.getText().toString().equals("正在刷新...")));
		reach(server, true);
		load.run();
		waitUntil(loaded);
	}

	private static void search(HG_Activity activity, String key) {
		ClearEditText filter = (ClearEditText) activity.findViewById(R.id.filter_edit);
		filter.setText(key);
		// The search runs on an Enter key press, sent to the filter after it is made the
		// activity's current focus.
		shadowOf(activity).setCurrentFocus(filter);
		filter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void roomsUnderOneLetterKeepTheServersOrder() throws Exception {
		InterviewService.Room room = new InterviewService.Room();
		room.guid = "room-12319";
		room.letter = "#";
		room.name = "12319城建热线";
		server.interview.rooms.add(room);
		HG_Activity activity = Robolectric.buildActivity(HG_Activity.class).setup().get();
		ListView rooms = (ListView) activity.findViewById(R.id.country_lvcountry);
		waitUntil(() -> rooms.getAdapter() != null);
		assertEquals("12345政务服务热线", ((SortModel) rooms.getItemAtPosition(11)).GetName());
		assertEquals("12319城建热线", ((SortModel) rooms.getItemAtPosition(12)).GetName());
	}

	@Test
	public void roomIndexJumpsByLetterAndOpensARoom() throws Exception {
		HG_Activity activity = Robolectric.buildActivity(HG_Activity.class).setup().get();
		ListView rooms = (ListView) activity.findViewById(R.id.country_lvcountry);
		waitUntil(() -> rooms.getAdapter() != null);
		assertEquals(12, rooms.getCount());
		assertEquals("城市管理局", ((SortModel) rooms.getItemAtPosition(0)).GetName());
		assertEquals("#", ((SortModel) rooms.getItemAtPosition(11)).GetSortLetters());

		View sideBar = activity.findViewById(R.id.sidrbar);
		// The side bar splits its height evenly among 27 letters, A to Z and then #. H has index
		// 7, so touching at 7.5 letter heights hits the middle of H.
		float letterH = sideBar.getHeight() / 27f;
		long t = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, letterH * 7.5f, 0));// H
		TextView dialog = (TextView) activity.findViewById(R.id.dialog);
		assertEquals("H", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// The first room under H is at position 2, so the list scrolls there.
		waitUntil(() -> rooms.getFirstVisiblePosition() == 2);
		// A has no rooms, so moving onto it leaves the list at position 2, and lifting the finger
		// hides the letter bubble.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, letterH * 0.5f, 0));// A: no room
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, letterH * 0.5f, 0));
		assertEquals(View.INVISIBLE, dialog.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rooms.getFirstVisiblePosition());

		// Position 3 is the transport room, room-jt, and its guid goes to the department screen.
		rooms.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HG_DepartmentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("room-jt", intent.getStringExtra("guid"));
	}

	@Test
	public void roomListsPastInterviewsLoadsMoreAndOpensOne() throws Exception {
		fillRoom(server.interview);
		Constants.TabDeptID = "room-jy";
		HG_Activity activity = Robolectric.buildActivity(HG_Activity.class).setup().get();
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.pullsreachListView);
		waitUntil(() -> rows(list) == 20);
		// With a room chosen, the index frame is gone and the interview list is shown instead.
		assertEquals(View.GONE, activity.findViewById(R.id.framelay).getVisibility());
		assertEquals("义务教育招生政策解读", title(list, 0));
		assertTrue(list.isHasMore());

		// The footer button loads page 2, which holds the single remaining interview, 21 in all.
		failThenRetry(server, list, list.findViewById(R.id.drop_down_list_footer_button)::performClick, () -> rows(list) == 21);
		assertEquals("教育访谈1", title(list, 20));
		assertFalse(list.isHasMore());

		// Row 20 is the oldest added interview, iv-x1. Its guid, guest name and title go to the
		// Q&A screen with questionid "2".
		list.performItemClick(null, 20, 20);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionAndAnswerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("iv-x1", intent.getStringExtra("guid"));
		assertEquals("嘉宾1", intent.getStringExtra("guestname"));
		assertEquals("教育访谈1", intent.getStringExtra("title"));
		assertEquals("2", intent.getStringExtra("questionid"));
	}

	@Test
	public void searchInARoomAndClearingReturnsToItsFirstPage() throws Exception {
		fillRoom(server.interview);
		Constants.TabDeptID = "room-jy";
		HG_Activity activity = Robolectric.buildActivity(HG_Activity.class).setup().get();
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.pullsreachListView);
		waitUntil(() -> rows(list) == 20);

		search(activity, "教育访谈");
		// Search results also come newest first, so 教育访谈20 leads a full page of 20.
		waitUntil(() -> rows(list) > 0 && "教育访谈20".equals(title(list, 0)));
		assertEquals(20, rows(list));
		// 搜索结果的第 2 页是空的
		failThenRetry(server, list, list.findViewById(R.id.drop_down_list_footer_button)::performClick, () -> !list.isHasMore());
		assertEquals(20, rows(list));

		((ClearEditText) activity.findViewById(R.id.filter_edit)).setText("");
		waitUntil(() -> rows(list) > 0 && "义务教育招生政策解读".equals(title(list, 0)));
		assertEquals(20, rows(list));
		assertTrue(list.isHasMore());
	}

	@Test
	public void searchAllRoomsAndClearingShowsTheIndex() throws Exception {
		HG_Activity activity = Robolectric.buildActivity(HG_Activity.class).setup().get();
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.pullsreachListView);
		// With no room chosen, the search covers all rooms. Only one ended interview has this
		// guest, so one row is shown and the index frame is hidden.
		search(activity, "刘建国");
		waitUntil(() -> rows(list) == 1);// 已结束的只有春运那一期
		assertEquals("2015年春运交通保障", title(list, 0));
		assertEquals(View.GONE, activity.findViewById(R.id.framelay).getVisibility());

		search(activity, "地铁");
		assertEquals("没有数据", waitForToast());
		// A search with no match leaves only the footer in the adapter, so the previous results
		// are removed.
		assertEquals(list.getFooterViewsCount(), list.getCount());// 旧结果不再留在列表上

		((ClearEditText) activity.findViewById(R.id.filter_edit)).setText("");
		// With no room chosen, an empty filter hides the list and shows the letter index again.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.framelay).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void roomWithoutPastInterviewsOrNoReplySaysSo() throws Exception {
		// room-mz has no past interviews, so the screen says "暂无数据".
		Constants.TabDeptID = "room-mz";
		Robolectric.buildActivity(HG_Activity.class).setup();
		assertEquals("暂无数据", waitForToast());

		server.stop();
		Constants.TabDeptID = "room-jt";
		Robolectric.buildActivity(HG_Activity.class).setup();
		// The toast is polled here because an earlier toast may still be the latest one when the
		// failure toast arrives.
		waitUntil(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
