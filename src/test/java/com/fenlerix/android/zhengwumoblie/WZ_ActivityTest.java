/*
 * Tests the interview list against 28 interviews filled in by HG_ActivityTest.fillRoom. The first
 * page shows 20 rows, the footer button loads the remaining 8, each row shows a status in its own
 * colour, and tapping a row opens the question-and-answer screen with that interview's guid, guest
 * and title. rows comes from HG_ActivityTest and counts the loaded rows.
 */
package com.fenlerix.android.zhengwumoblie;

import static com.fenlerix.android.zhengwumoblie.HG_ActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class WZ_ActivityTest extends AppTest {

	@Test
	public void listsInterviewsWithStatusLoadsMoreAndOpensOne() throws Exception {
		HG_ActivityTest.fillRoom(server.interview);// 共 28 期
		WZ_Activity activity = Robolectric.buildActivity(WZ_Activity.class).setup().get();
		PullToLoadDataListView list = (PullToLoadDataListView) activity.findViewById(R.id.wz_list);
		// The first page holds 20 of the 28 interviews.
		waitUntil(() -> rows(list) == 20);
		View upcoming = list.getAdapter().getView(0, null, list);
		TextView status = (TextView) upcoming.findViewById(R.id.list_item_politics_status);
		// The row dated 2099/6/1 shows not started in blue; the next row shows ended in red.
		assertEquals("[未开始]", status.getText().toString());
		assertEquals(Color.BLUE, status.getCurrentTextColor());
		assertEquals("城乡公交一体化", ((TextView) upcoming.findViewById(R.id.list_item_title)).getText().toString());
		assertEquals("交通运输局", ((TextView) upcoming.findViewById(R.id.list_item_sendperson)).getText().toString());
		assertEquals("2099/6/1", ((TextView) upcoming.findViewById(R.id.list_item_senddate)).getText().toString());
		TextView over = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_politics_status);
		assertEquals("[已结束]", over.getText().toString());
		assertEquals(Color.RED, over.getCurrentTextColor());

		// The footer button loads the next page: 20 + 8 = 28 rows.
		list.findViewById(R.id.drop_down_list_footer_button).performClick();
		waitUntil(() -> rows(list) == 28);

		// Position 27 is the last row; a null view is passed because the screen works from the
		// position.
		list.performItemClick(null, 27, 27);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionAndAnswerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("iv-x1", intent.getStringExtra("guid"));
		assertEquals("嘉宾1", intent.getStringExtra("guestname"));
		assertEquals("教育访谈1", intent.getStringExtra("title"));
	}

	@Test
	public void failedLoadSaysSo() throws Exception {
		// With the server stopped the first load fails and the screen reports it.
		server.stop();
		Robolectric.buildActivity(WZ_Activity.class).setup();
		assertEquals("获取数据失败！", waitForToast());
	}
}
