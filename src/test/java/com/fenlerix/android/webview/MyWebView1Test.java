/*
 * Tests the favourites reader screen, reached from MyFavoritesActivity with the intent that list
 * builds, so the extras are the ones the list really sends. The server's collected map is seeded
 * with one row for the user, so the screen starts with the collected icon and the toggle first
 * removes the row, then adds it back. Font size steps through a cycle, and GetTextSize reports the
 * size for the next page. Title changes go through the handler bridge, which posts to the main
 * looper.
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.zhengwumoblie.MyFavoritesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MyWebView1Test extends AppTest {
	private static final String URL = "http://wx.city-portal.example/n172/n1530/n32936/1530102.html";

	private int collectIcon(MyWebView1 activity) {
		// Assumes a background is set; the wait in the test checks for null before calling this.
		return shadowOf(activity.findViewById(R.id.imgcollect).getBackground()).getCreatedFromResId();
	}

	@Test
	public void favouriteReadsWithFontSizeCollectToggleAndShare() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		// A mutable ArrayList, since the server removes from and adds to this list when the screen
		// toggles the collect state.
		server.notification.collected.put("u-1001", new ArrayList<String[]>(Collections.singletonList(
				new String[] { "1530102", "地铁一号线开通运营", URL, "2015/5/1 8:00:00" })));
		ActivityController<MyFavoritesActivity> favourites = Robolectric.buildActivity(MyFavoritesActivity.class).setup();
		ListView list = favourites.get().findViewById(R.id.list_shoucang);
		// The list fills from a background request, so the test waits for exactly one child before
		// clicking it.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(favourites.get()).getNextStartedActivity();
		// Pausing the list lets the later resume() act as a return to it, which makes it reload.
		favourites.pause();
		MyWebView1 activity = Robolectric.buildActivity(MyWebView1.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.email_webview);
		TextView title = activity.findViewById(R.id.web_title);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals("我的收藏", title.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llbottom).getVisibility());
		// The collected icon is set after a request returns, so the test polls until it shows the
		// collected drawable.
		waitUntil(() -> activity.findViewById(R.id.imgcollect).getBackground() != null && collectIcon(activity) == R.drawable.w_shoucang_readly);
		// the page names its column
		Pages.js(web, "handler", "show", "政务要闻");
		// The handler bridge posts the title change, so the looper must run before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("政务要闻", title.getText().toString());
		// font size: 18 -> 20 -> 22 -> 24 -> 18, kept for the next page
		for (String size : new String[] { "20", "22", "24", "18", "20" }) {
			activity.findViewById(R.id.linfont).performClick();
			assertEquals("javascript:doZoom(" + size + ")", shadowOf(web).getLastLoadedUrl());
		}
		// The last size, 20, is what the next page will be given.
		assertEquals(20, Pages.js(web, "stub", "GetTextSize"));
		// collect toggles off and on; the favourites list reloads when shown again
		activity.findViewById(R.id.linkeep).performClick();
		// The row was seeded, so the first click removes it.
		assertEquals("取消收藏成功", waitForToast());
		assertEquals(R.drawable.w_shoucang, collectIcon(activity));
		assertTrue(server.notification.collected.get("u-1001").isEmpty());
		favourites.resume();
		// Resuming the list reloads it; with the row gone the server returns nothing, and the list
		// reports that with a toast.
		waitUntil(() -> "没有收藏信息".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so that waitForToast below waits for the collect toast rather than the list's.
		ShadowToast.reset();
		activity.findViewById(R.id.linkeep).performClick();
		assertEquals("收藏成功", waitForToast());
		assertEquals(R.drawable.w_shoucang_readly, collectIcon(activity));
		// Adding the row back stores the title that came in the intent's mtitle extra.
		assertEquals("地铁一号线开通运营", server.notification.collected.get("u-1001").get(0)[1]);
		// share
		activity.findViewById(R.id.linshare).performClick();
		// The share uses the article title, not the screen title.
		assertEquals("地铁一号线开通运营\n" + URL, Pages.shared(activity));
	}

	@Test
	public void backAfterLeavingAPageThatHandledBackAndVolumeKey() throws Exception {
		MyWebView1 activity = Robolectric.buildActivity(MyWebView1.class, new Intent(RuntimeEnvironment.getApplication(), MyWebView1.class)
				.putExtra("WEBURL", URL).putExtra("WEBTITLE", "我的收藏").putExtra("mtitle", "地铁一号线开通运营")).setup().get();
		WebView web = activity.findViewById(R.id.email_webview);
		// a volume key neither hides the article bar nor counts as back
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llbottom).getVisibility());
		// the page handles back itself; the page its link leads to does not
		Pages.js(web, "stub", "HtmlCanTransfer");
		Pages.tap(web, "http://wx.city-portal.example/n172/n1530/n32936/");
		shadowOf(web).pushEntryToHistory(URL);
		shadowOf(web).pushEntryToHistory("http://wx.city-portal.example/n172/n1530/n32936/");
		activity.findViewById(R.id.lin_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// No javascript: URL was loaded, so back did not run webgoback() on the new page.
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void collectFailsWhenTheServiceIsOutOfReach() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		MyWebView1 activity = Robolectric.buildActivity(MyWebView1.class, new Intent(RuntimeEnvironment.getApplication(), MyWebView1.class)
				.putExtra("WEBURL", URL).putExtra("WEBTITLE", "我的收藏").putExtra("mtitle", "地铁一号线开通运营")).setup().get();
		// The server is stopped after the screen has opened, so only the collect request fails.
		server.stop();
		activity.findViewById(R.id.linkeep).performClick();
		assertEquals("操作失败", waitForToast());
	}
}
