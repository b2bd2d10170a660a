/*
 * Checks the interview question-and-answer screen, opened with the extras an interview list
 * passes. It verifies the title and guest header, a question with its reply, a question without
 * one, and the toasts for an interview with no questions and for a stopped server. The guid extra
 * selects which interview the test server answers for.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class QuestionAndAnswerActivityTest extends AppTest {

	private QuestionAndAnswerActivity open(String guid) {
		// Only guid picks the server data here; guest name and title are shown as passed, with the
		// guest prefixed by 嘉宾：.
		Intent intent = new Intent().putExtra("guid", guid).putExtra("guestname", "市交通运输局副局长 陈立")
				.putExtra("title", "公交线路优化调整").putExtra("questionid", "2");
		return Robolectric.buildActivity(QuestionAndAnswerActivity.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsQuestionsWithAndWithoutReply() throws Exception {
		QuestionAndAnswerActivity activity = open("iv-1002");
		ListView list = (ListView) activity.findViewById(R.id.qa_list);
		// The adapter is set only once the questions have loaded, so its presence marks the load
		// as done.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("公交线路优化调整", text(activity.getWindow().getDecorView(), R.id.qa_title));
		assertEquals("嘉宾：市交通运输局副局长 陈立", text(activity.getWindow().getDecorView(), R.id.qa_guest));
		assertEquals(2, list.getCount());

		// Passing a null convertView makes the adapter build a fresh row, so fields can be read
		// without the list being laid out.
		View answered = list.getAdapter().getView(0, null, list);
		assertEquals("王先生 : 2015/3/10 9:12:00", text(answered, R.id.host_time));
		assertEquals("3路公交车高峰时段间隔太长，能否加密班次？", text(answered, R.id.responsecontent));
		assertEquals("陈立 : 2015/3/10 9:20:00", text(answered, R.id.recv_peopple_time));
		assertEquals("高峰时段3路车发车间隔将由15分钟缩短到8分钟。", text(answered, R.id.recv_message));

		View open = list.getAdapter().getView(1, null, list);
		assertEquals("新建小区什么时候通公交？", text(open, R.id.responsecontent));
		// A question without a reply hides both the reply text and the replier line.
		assertEquals(View.GONE, open.findViewById(R.id.recv_message).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.recv_peopple_time).getVisibility());
	}

	@Test
	public void noQuestionsOrNoReplySaysSo() throws Exception {
		// Interview iv-1005 has no questions, which the screen reports as no data.
		open("iv-1005");
		assertEquals("暂无数据", waitForToast());
		// With the server stopped the same request fails, so the latest toast becomes the
		// fetch-failed message.
		server.stop();
		open("iv-1002");
		waitUntil(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
