/*
 * Tests the favourites list against the test server's notification store, which keys each user's
 * favourites by user guid. Each favourite is a String[] of id, title, URL and date. open stores
 * the user guid, seeds that user's favourites and starts the screen; delete long-presses a row,
 * checks the confirmation dialog and presses its positive button. Loading and deleting finish
 * asynchronously, so the tests wait on the row count or the next toast. The tests cover listing,
 * opening a favourite, deleting one, no favourites, no user, and a server that has stopped.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.webview.MyWebView1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MyFavoritesActivityTest extends AppTest {
	private static final String NEWS = "http://wx.city-portal.example/n172/n1530/n32936/";
	private MyFavoritesActivity activity;
	private ListView list;

	private void open(String user, String[]... favourites) {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", user);
		// The favourites are copied into an ArrayList because Arrays.asList gives a fixed-size
		// list, which cannot shrink.
		server.notification.collected.put(user, new ArrayList<String[]>(Arrays.asList(favourites)));
		activity = Robolectric.setupActivity(MyFavoritesActivity.class); // PersonalCenter
		list = activity.findViewById(R.id.list_shoucang);
	}

	private void delete(int row) {
		// Calls the long-click listener directly, passing the row as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除收藏", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listsOpensAndDeletes() throws Exception {
		open("u-1001", new String[] { "1530102", "地铁一号线开通运营", NEWS + "1530102.html", "2015/5/2 9:00:00" },
				new String[] { "1530101", "全市春季植树造林活动启动", NEWS + "1530101.html", "2015/5/1 8:00:00" });
		waitUntil(() -> list.getChildCount() == 2);
		// The row order matches the seeding order: index 1 is the second favourite, with id
		// 1530101.
		assertEquals("全市春季植树造林活动启动", ((TextView) list.getChildAt(1).findViewById(R.id.shoucang_title)).getText().toString());
		assertEquals("2015/5/1 8:00:00", ((TextView) list.getChildAt(1).findViewById(R.id.shoucang_date)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebView1.class.getName(), intent.getComponent().getClassName());
		// The three extras are joined with '|' so that one assertion compares all of them.
		assertEquals(NEWS + "1530101.html|我的收藏|全市春季植树造林活动启动", intent.getStringExtra("WEBURL") + "|"
				+ intent.getStringExtra("WEBTITLE") + "|" + intent.getStringExtra("mtitle"));
		// Deletes row 0 (1530102), after which the store must hold only 1530101.
		delete(0);
		assertEquals("删除成功", waitForToast());
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("1530101", server.notification.collected.get("u-1001").get(0)[0]);
		assertEquals(1, server.notification.collected.get("u-1001").size());
	}

	@Test
	public void noneAndFailures() throws Exception {
		open("u-1002");
		assertEquals("没有收藏信息", waitForToast());
		assertEquals(0, list.getCount());
		// no user: the service gives an empty answer
		ShadowToast.reset();
		open("");
		assertEquals("获取收藏数据失败", waitForToast());
		// deleting while the service is out of reach, then opening
		open("u-1001", new String[] { "1530101", "全市春季植树造林活动启动", NEWS + "1530101.html", "2015/5/1 8:00:00" });
		waitUntil(() -> list.getChildCount() == 1);
		// The list has already loaded its one row before the server stops. The failed delete must
		// keep that row, and reopening must then leave the list with no adapter.
		server.stop();
		ShadowToast.reset();
		delete(0);
		assertEquals("删除失败", waitForToast());
		assertEquals(1, list.getCount());
		ShadowToast.reset();
		open("u-1001");
		assertEquals("获取收藏数据失败", waitForToast());
		assertNull(list.getAdapter());
	}
}
