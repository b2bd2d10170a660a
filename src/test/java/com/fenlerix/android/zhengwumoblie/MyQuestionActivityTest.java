/*
 * Tests the "my questions" list and its detail screen against the interview store of the test
 * server. openAs stores the user guid and then builds the screen, so the list loads for that user.
 * tap clicks a row, with one added for the header, and builds MyQuestionMessageActivity from the
 * Intent the click started. The tests expect the seeded store to give u-1001 three questions,
 * u-1002 two and u-1003 none. They cover paging, refresh, the detail screen with and without a
 * reply, the no-question and failure toasts, and the politics page reloading after a login.
 */
package com.fenlerix.android.zhengwumoblie;

import static com.fenlerix.android.zhengwumoblie.HG_ActivityTest.rows;
import static com.fenlerix.android.zhengwumoblie.HG_ActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;
import standin.InterviewService;

public class MyQuestionActivityTest extends AppTest {

	private static <T extends Activity> PullToLoadDataListView openAs(String user, Class<T> screen) {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", user);
		T activity = Robolectric.buildActivity(screen).setup().get();
		return (PullToLoadDataListView) activity.findViewById(R.id.myuestionlist);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The detail screen as the list's row tap opens it. */
	private static MyQuestionMessageActivity tap(PullToLoadDataListView list, int row) {
		// Position 0 is the list's header, so data row n is at position n + 1.
		list.performItemClick(null, row + 1, row + 1);
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(MyQuestionMessageActivity.class, intent).setup().get();
	}

	@Test
	public void listsMyQuestionsLoadsMoreAndRefreshes() throws Exception {
		// Adds 20 questions, q-x10 to q-x29, for u-1001. With the three seeded ones that makes 23,
		// so a first page of 20 leaves three for the footer button.
		for (int i = 10; i <= 29; i++) {
			server.interview.questions.add(new InterviewService.Question("q-x" + i, "iv-1005", "u-1001", "王先生",
					"2015/5/12 9:" + i + ":00", "问题" + i, "", "", ""));
		}
		PullToLoadDataListView list = openAs("u-1001", MyQuestionActivity.class);
		waitUntil(() -> rows(list) == 20);
		// The first page still starts with the seeded entries, ahead of the added questions.
		assertEquals("城乡公交一体化", title(list, 0));
		assertEquals("义务教育招生政策解读", title(list, 1));
		assertTrue(list.isHasMore());

		HG_ActivityTest.failThenRetry(server, list, list.findViewById(R.id.drop_down_list_footer_button)::performClick, () -> rows(list) == 23);
		assertEquals("2015年春运交通保障", title(list, 22));
		assertFalse(list.isHasMore());

		// With the added questions gone, a refresh must shrink the list back to the three seeded
		// ones and stamp the header with its update time.
		server.interview.questions.removeIf(q -> q.guid.startsWith("q-x"));
		HG_ActivityTest.failThenRetry(server, list, list::onDropDown, () -> rows(list) == 3);
		assertTrue(((TextView) list.findViewById(R.id.drop_down_list_header_second_text)).getText().toString().startsWith("最后更新于 "));
	}

	@Test
	public void detailShowsTheQuestionWithOrWithoutReply() throws Exception {
		PullToLoadDataListView list = openAs("u-1001", MyQuestionActivity.class);
		waitUntil(() -> rows(list) == 3);

		MyQuestionMessageActivity answered = tap(list, 1);
		assertEquals("公交线路优化调整", text(answered, R.id.wz_title));
		assertEquals("交通运输局", text(answered, R.id.wz_interviewroomname));
		// The asker's name, then a colon and four spaces, then only the date part in brackets.
		assertEquals("王先生:    [2015-03-10]", text(answered, R.id.people_time));
		assertEquals("3路公交车高峰时段间隔太长，能否加密班次？", text(answered, R.id.department_content));
		assertEquals("陈立:    [2015-03-10]", text(answered, R.id.responser_time));
		assertEquals("高峰时段3路车发车间隔将由15分钟缩短到8分钟。", text(answered, R.id.responsecontent));

		MyQuestionMessageActivity open = tap(list, 0);
		assertEquals("城乡公交什么时候能刷卡乘车？", text(open, R.id.department_content));
		// A question with no reply hides the whole reply block instead of showing it empty.
		assertEquals(View.GONE, open.findViewById(R.id.lin_respon).getVisibility());
	}

	@Test
	public void noQuestionsOrNoReplySaysSo() throws Exception {
		openAs("u-1003", MyQuestionActivity.class);
		assertEquals("您没有参加任何问政提出问题", waitForToast());
		server.stop();
		openAs("u-1001", MyQuestionActivity.class);
		// Polls the latest toast directly until it matches.
		waitUntil(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void politicsPageListsTheQuestionsOfTheUserWhoLogsInFromIt() throws Exception {
		// With an empty user guid, the page loads no questions and reports that there are none.
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "");
		ActivityController<QuestionloginActivity> page = Robolectric.buildActivity(QuestionloginActivity.class).setup();
		PullToLoadDataListView list = (PullToLoadDataListView) page.get().findViewById(R.id.myuestionlist);
		assertEquals("您没有参加任何问政提出问题", waitForToast());
		// 网络问政打开登录页；登录后回到本页
		page.pause();
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1002");
		// The resume must reload the list for the guid stored while the page was paused.
		page.resume();
		waitUntil(() -> rows(list) == 2);
		assertEquals("公交线路优化调整", title(list, 0));
		assertEquals("冬季供暖保障", title(list, 1));
		assertEquals("公交线路优化调整", text(tap(list, 0), R.id.wz_title));
	}
}
