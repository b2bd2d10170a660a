/*
 * Checks two menu list screens. Each screen is started with a WEBTITLE extra that its title bar
 * must show, and its list must have exactly as many items as the table has rows. Clicking each
 * item by position must then start the activity named in that row with the listed extras, or start
 * nothing when the row is empty.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.cordova.webview.ZhengJiCordovaActivity;
import com.fenlerix.android.webview.MyWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MenuListsTest extends AppTest {

	/** Each row (by position) opens the screen given with the extras given ("key=value"), or nothing. */
	private void rows(Class<? extends Activity> screen, String title, Object[][] rows) {
		Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("WEBTITLE", title)).setup().get();
		assertEquals(title, ((TextView) activity.findViewById(R.id.bar_title)).getText().toString());
		ListView list = activity.findViewById(R.id.listview);
		// ListView.getCount includes any header views, so the table needs one row for every
		// adapter position.
		assertEquals(rows.length, list.getCount());
		for (int i = 0; i < rows.length; i++) {
			shadowOf(list).performItemClick(i);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			// An empty row means the item starts no activity, so no Intent was recorded.
			if (rows[i].length == 0) {
				assertNull(intent);
				continue;
			}
			assertEquals(((Class<?>) rows[i][0]).getName(), intent.getComponent().getClassName());
			for (int k = 1; k < rows[i].length; k++) {
				// The limit of 2 splits at the first '=' only, so a value that contains '=' stays
				// whole. For example, "WEBTITLE=办事指南" gives the key WEBTITLE and the value 办事指南.
				// Unlike HomeScreensTest, extras the row does not list are not rejected here.
				String[] extra = ((String) rows[i][k]).split("=", 2);
				assertEquals(extra[1], intent.getStringExtra(extra[0]));
			}
		}
	}

	@Test
	public void serviceRowsOpenTheirPages() {
		rows(BSFW_Activity.class, "办事服务", new Object[][] {
				{ MyWebView.class, "WEBURL=http://service.city-portal.example/bsfw/mobile/notitle/index.htm", "WEBTITLE=办事指南" },
				{ MyWebView.class, "WEBURL=http://m.city-portal.example/n172/n191855/wxindex.html", "WEBTITLE=便民查询" } });
	}

	@Test
	public void communicationRowsOpenTheirScreens() {
		// Items 3 and 5 must start nothing, and for item 4 only the started class is checked.
		rows(ZMGT_Activity.class, "政民沟通", new Object[][] { { NewPolitics.class, "CurrentItem=0" },
				{ GovermentEmail.class, "CurrentItem=0" }, {}, { ZhengJiCordovaActivity.class }, {} });
	}
}
