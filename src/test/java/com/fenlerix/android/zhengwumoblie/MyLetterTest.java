/*
 * Tests a writer's own letters in two places: tab "2" of GovermentEmail and MyEmailActivity. It
 * uses MailboxCase to clear statics, add open letters to the mailbox store and read rows without
 * the header and footer. The tests expect u-1001 to own two seeded letters besides those added.
 * The tab shows 15 rows first and MyEmailActivity 20, and loading more reaches all of them.
 * Tapping a row must open EmailMessageActivity, and a user with no letters or a stopped server
 * must give a toast.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenlerix.android.appframework.ui.PullToLoadDataListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/** The writer's letters: the mailbox's "my letters" tab (MyLetter) and MyEmailActivity. */
public class MyLetterTest extends MailboxCase {

	/**
	 * addLetters marks every letter open, so each opened letter must carry status 公开.
	 */
	private static void assertOpens(Activity activity, String guid) {
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmailMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(guid, open.getStringExtra("letterguid"));
		assertEquals("公开", open.getStringExtra("status"));
	}

	@Test
	public void myLettersTabRefreshesAppendsOpensAndReloadsOnReturn() throws Exception {
		EmailMessageActivityTest.login("u-1001");
		addLetters(16, "u-1001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GovermentEmail.class).putExtra("CurrentItem", "2");
		ActivityController<GovermentEmail> controller = Robolectric.buildActivity(GovermentEmail.class, intent).setup();
		PullToLoadDataListView list = (PullToLoadDataListView) controller.get().findViewById(R.id.myemail);
		// Letter 16 is dated day 1 + 16/10 = 2 at 08:16, later than every other added letter, so
		// it is the first row.
		waitUntil(() -> count(list) == 15);
		assertEquals("测试信件16", title(list, 0));
		// Dating the seeded letter L1 after all added letters makes it newest, so a pull-down
		// refresh must move it to row 0.
		server.mailbox.find(EmailMessageActivityTest.L1).date = "2015-05-01 10:00:00";
		list.onDropDown();
		waitUntil(() -> title(list, 0).equals("胶州湾大道路灯不亮"));
		list.onBottom();
		// 18 = 16 added + 2 seeded, and the oldest, L4, is the last row (index 17).
		waitUntil(() -> count(list) == 18);
		assertEquals("胶州湾大道路灯不亮", title(list, 0));
		assertEquals("学校周边交通拥堵", title(list, 17));
		assertFalse(list.isHasMore());
		// The list's header takes position 0, so position 18 is row 17, letter L4.
		list.performItemClick(null, 18, 0);
		assertOpens(controller.get(), EmailMessageActivityTest.L4);
		// 回到本页：从第一页重新加载
		controller.pause().resume();
		waitUntil(() -> count(list) == 15 && title(list, 0).equals("胶州湾大道路灯不亮"));
		assertTrue(list.isHasMore());
		list.onBottom();
		waitUntil(() -> count(list) == 18);
	}

	@Test
	public void myEmailScreenPagesRefreshesOpensAndWrites() throws Exception {
		EmailMessageActivityTest.login("u-1001");
		addLetters(20, "u-1001");
		MyEmailActivity activity = start(MyEmailActivity.class);
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.myemail);
		// 20 added + 2 seeded = 22 letters, so the first page of 20 leaves two to load.
		waitUntil(() -> count(list) == 20);
		HG_ActivityTest.failThenRetry(server, list, list::onBottom, () -> count(list) == 22);
		assertFalse(list.isHasMore());
		HG_ActivityTest.failThenRetry(server, list, list::onDropDown, () -> count(list) == 20);
		list.performItemClick(null, 1, 0);
		// Position 1 is the first row after the header. Letter 20 is dated day 3 at 08:20, the
		// newest, and its guid is "t-" + "u-1001" + 20.
		assertOpens(activity, "t-u-100120");
		activity.findViewById(R.id.imgwirtemial).performClick();
		Intent write = shadowOf(activity).getNextStartedActivity();
		assertEquals(GovermentEmail.class.getName(), write.getComponent().getClassName());
		// The write button must open the mailbox on tab "1".
		assertEquals("1", write.getStringExtra("CurrentItem"));
	}

	@Test
	public void noLettersAndFailuresAreSaid() throws Exception {
		EmailMessageActivityTest.login("u-2000");
		start(MyEmailActivity.class);
		assertEquals("您没有发送或回复的信件", waitForToast());
		server.stop();
		ShadowToast.reset();
		start(MyEmailActivity.class);
		assertEquals("获取数据失败！", waitForToast());
		ShadowToast.reset();
		start(GovermentEmail.class, "CurrentItem", "2");
		assertEquals("获取数据失败！", waitForToast());
	}
}
