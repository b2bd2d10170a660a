/*
 * Tests the article screen opened with linkurl and title extras: its bottom bar, font size,
 * collecting, sharing, and how it treats documents and outside links. Collect requests go to the
 * test server inherited from AppTest. Its notification.collected map holds each user's stored
 * rows, so the asserts read what the server stored rather than what the screen shows. The saved
 * user_guid and webtextsize are read when the screen opens, so each test writes them before
 * calling open().
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class LoadCordovaUrlTest extends AppTest {
	private static final String URL = "http://wx.city-portal.example/n172/n68422/n68424/6842401.html";
	/**
	 * Set by open(); every test writes its settings first and then calls open().
	 */
	private LoadCordovaUrl activity;

	private void open() {
		activity = Robolectric.buildActivity(LoadCordovaUrl.class, new Intent(RuntimeEnvironment.getApplication(), LoadCordovaUrl.class)
				.putExtra("linkurl", URL).putExtra("title", "政府公文")).setup().get();
	}

	/**
	 * Returns 0 while the icon has no background yet, so waitUntil can poll before the collected
	 * state is known.
	 */
	private int collectIcon() {
		View icon = activity.findViewById(R.id.imgcollect);
		// getCreatedFromResId names the drawable that was set, so the result can be compared with
		// R.drawable ids.
		return icon.getBackground() == null ? 0 : shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	@Test
	public void articleBarFontCollectAndShare() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		SpUtils.setString(RuntimeEnvironment.getApplication(), "webtextsize", "22");
		open();
		WebView web = activity.findViewById(R.id.webview);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llbottom).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.textTitle).getVisibility());
		// The collected state comes from a background request, so the test waits for the
		// not-collected icon instead of reading it at once.
		waitUntil(() -> collectIcon() == R.drawable.w_shoucang);
		// the saved font size is applied to each page; the button steps it
		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
		// The saved size, 22, is sent to the page through doZoom each time a page finishes.
		assertEquals("javascript:doZoom(22)", shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.linfont).performClick();
		activity.findViewById(R.id.linfont).performClick();
		// Sizes cycle 18, 20, 22, 24, then back to 18, so two clicks starting from 22 go to 24 and
		// then to 18.
		assertEquals("javascript:doZoom(18)", shadowOf(web).getLastLoadedUrl());
		// GetTextSize returns the current size as a number, not as the stored string.
		assertEquals(18, Pages.js(web, "stub", "GetTextSize"));
		// collect, then collect again to take it off
		Pages.settle(); // the article's title
		// The stored row holds the id, the title and the URL; the id is the last path segment
		// without .html.
		activity.findViewById(R.id.linkeep).performClick();
		assertEquals("收藏成功", waitForToast());
		assertEquals(R.drawable.w_shoucang_readly, collectIcon());
		String[] stored = server.notification.collected.get("u-1001").get(0);
		assertEquals("6842401|关于印发城市道路管理办法的通知|" + URL, stored[0] + "|" + stored[1] + "|" + stored[2]);
		activity.findViewById(R.id.linkeep).performClick();
		// The second click removes the row; the test waits on the icon because no toast is checked
		// for the removal.
		waitUntil(() -> collectIcon() == R.drawable.w_shoucang);
		assertTrue(server.notification.collected.get("u-1001").isEmpty());
		activity.findViewById(R.id.linshare).performClick();
		// The share text is the screen title, a newline, then the URL.
		assertEquals("政府公文\n" + URL, Pages.shared(activity));
	}

	@Test
	public void collectFailures() throws Exception {
		open(); // logged out: the service refuses
		Pages.settle();
		activity.findViewById(R.id.linkeep).performClick();
		assertEquals("操作失败", waitForToast());
		// Stopping the server turns the second attempt into a connection failure, which shows the
		// same toast as the refusal.
		server.stop();
		// Reset so that waitForToast sees the new toast and not the one left over from the first
		// attempt.
		ShadowToast.reset();
		activity.findViewById(R.id.linkeep).performClick();
		assertEquals("操作失败", waitForToast());
	}

	@Test
	public void documentWithNoAppToOpenItAndAnOutsidePage() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		// With checkActivities on, starting an intent that no activity resolves throws, as it
		// would on such a phone.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone with no document viewer
		open();
		WebView web = activity.findViewById(R.id.webview);
		// The tap is still consumed, and the article stays loaded without the screen crashing or
		// finishing.
		assertTrue(Pages.tap(web, "http://wx.city-portal.example/upload/2015/guide.pdf"));
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		// a link to another site loads here, without the user's account
		assertTrue(Pages.tap(web, "http://www.example.org/news.html"));
		assertEquals("http://www.example.org/news.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("", Pages.js(web, "stub", "GetUserOptionByMobile"));
		Pages.js(web, "stub", "GoToLogin");
		Pages.settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// onPageStarted with the article's own URL gives the bridge the saved account again.
		shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
		assertEquals("u-1001", Pages.js(web, "stub", "GetUserOptionByMobile"));
	}
}
