/*
 * Checks the mailbox tab screen. Its "CurrentItem" extra chooses the starting tab, and the "my
 * letters" tab sends a visitor who isn't logged in to the login screen. The public letters tab
 * pages 15 letters at a time, with refresh, search and item clicks. The department page takes its
 * title and id from the static Constants.TabCurTitle and TabDeptID. The remaining tests cover a
 * failed load and a search whose answer comes back after the screen is destroyed.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;
import standin.StandInServer;

/** The mailbox tabs and its public letters tab (ReplyLetter). */
public class GovermentEmailTest extends MailboxCase {

	/**
	 * The tab control exposes its pager through GetmPager, and the pager's current item is the
	 * open tab.
	 */
	private static TabPageControl tabs(GovermentEmail activity) {
		return (TabPageControl) activity.findViewById(R.id.mainTabControl);
	}

	@Test
	public void chosenTabOpensAndMyLettersAsksForLogin() throws Exception {
		// The tab index is passed as a string extra, not an int.
		for (int tab = 0; tab < 3; tab++) {
			assertEquals(tab, tabs(start(GovermentEmail.class, "CurrentItem", String.valueOf(tab))).GetmPager().getCurrentItem());
		}
		GovermentEmail activity = start(GovermentEmail.class, "CurrentItem", "1");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.email_title).getVisibility());
		// Moving to tab 2 with no user saved starts UserLogin tagged "finddeoart" and shows the
		// lin_login panel, whose button starts the same login.
		tabs(activity).GetmPager().setCurrentItem(2);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("finddeoart", login.getStringExtra("Mark"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_login).getVisibility());
		activity.findViewById(R.id.linlogin).performClick();
		assertEquals("finddeoart", shadowOf(activity).getNextStartedActivity().getStringExtra("Mark"));
	}

	@Test
	public void publicLettersRefreshPageSearchAndOpen() throws Exception {
		addLetters(20, "");
		GovermentEmail activity = start(GovermentEmail.class, "CurrentItem", "0");
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.replyletter_list);
		// This tab pages 15 letters at a time, not the list screen's 20.
		waitUntil(() -> count(list) == 15);
		assertEquals("测试信件20", title(list, 0));

		server.mailbox.find(EmailMessageActivityTest.L1).respDate = "2015-05-01 10:00:00";
		list.onDropDown();
		waitUntil(() -> title(list, 0).equals("胶州湾大道路灯不亮"));
		// A refresh reloads only the first page, so the count falls back to 15 with L1 on top.
		assertEquals(15, count(list));
		list.onBottom();
		waitUntil(() -> count(list) == 25);
		// 最后一页之后：没有更多了，不报失败
		list.onBottom();
		assertNoMore(list);

		EditText box = (EditText) activity.findViewById(R.id.letter_filter_edit);
		box.setText("测试");
		enter(box);
		// "测试" matches the 20 added letters, giving a 15-row first page with the newest on top and
		// then 5 more on the next page.
		waitUntil(() -> count(list) == 15 && title(list, 0).equals("测试信件20"));
		list.onBottom();
		waitUntil(() -> count(list) == 20);
		// 没有匹配：空列表
		box.setText("无此信件");
		enter(box);
		waitUntil(() -> count(list) == 0);
		// 清空搜索框回到第一页
		box.setText("");
		// Clearing the search reloads the unfiltered first page of 15 rows, again led by L1.
		waitUntil(() -> count(list) > 0 && title(list, 0).equals("胶州湾大道路灯不亮"));
		assertEquals(15, count(list));

		// Position 1 is the first letter row because of the list's header view.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmailMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(EmailMessageActivityTest.L1, open.getStringExtra("letterguid"));
		assertEquals("公开", open.getStringExtra("status"));
	}

	@Test
	public void departmentPageShowsItsLettersAndWritesToIt() throws Exception {
		// These static fields are read when the department page is built, so they must be set
		// before start. They give the receiving unit shown in recvunit and the department whose
		// letters are listed.
		Constants.TabCurTitle = "城市管理局";
		Constants.TabDeptID = "1001";
		GovermentEmail activity = start(GovermentEmail.class, "CurrentItem", "1");
		assertEquals("城市管理局", ((TextView) activity.findViewById(R.id.recvunit)).getText().toString());
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.replyletter_list);
		waitUntil(() -> count(list) == 2);
		assertEquals("胶州湾大道路灯不亮", title(list, 0));
		assertEquals("菜市场占道经营", title(list, 1));
		// Both of the department's letters fit on the first page, so a further page ends paging.
		list.onBottom();
		assertNoMore(list);
	}

	/**
	 * No more pages means three things: the footer button reads "没有更多了", isHasMore is false, and
	 * no toast was raised.
	 */
	private static void assertNoMore(PullToLoadDataListView list) throws Exception {
		Button footer = (Button) list.findViewById(R.id.drop_down_list_footer_button);
		waitUntil(() -> footer.getText().toString().equals("没有更多了"));
		assertFalse(list.isHasMore());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedLoadIsSaidAndPullingDownLoadsAgain() throws Exception {
		server.stop();
		GovermentEmail activity = start(GovermentEmail.class, "CurrentItem", "0");
		assertEquals("获取数据失败！", waitForToast());
		// A new server on any free port replaces the stopped one. Pulling down then loads its 5
		// letters, showing that a failed first load does not stop later ones.
		server = new StandInServer(0).start();
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.replyletter_list);
		list.onDropDown();
		waitUntil(() -> count(list) == 5);
	}

	@Test
	public void searchAnsweredAfterLeavingIsDropped() throws Exception {
		// The search is sent while the server is down, and the screen is destroyed before the
		// failure comes back. The test passes if nothing throws and the progress dialog ends up
		// closed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GovermentEmail.class).putExtra("CurrentItem", "0");
		ActivityController<GovermentEmail> controller = Robolectric.buildActivity(GovermentEmail.class, intent).setup();
		EditText box = (EditText) controller.get().findViewById(R.id.letter_filter_edit);
		waitUntil(() -> !ProgressDialogUtils.isShow());
		server.stop();
		box.setText("路灯");
		enter(box);
		controller.pause().stop().destroy();
		waitUntil(() -> !ProgressDialogUtils.isShow());
	}
}
