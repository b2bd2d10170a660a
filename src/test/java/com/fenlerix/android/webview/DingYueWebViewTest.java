/*
 * Checks DingYueWebView, which shows a column page chosen by a GUID or a URL extra. With a GUID
 * the column's address is fetched and then loaded; with a URL the page loads at once. Links with
 * an apk query open NewPolitics or GovermentEmail on the tab given by CurrentItem. Article links
 * show the top-right menu, whose items collect the article for the stored user or share it, and
 * failures are shown as toasts.
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.zhengwumoblie.GovermentEmail;
import com.fenlerix.android.zhengwumoblie.NewPolitics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class DingYueWebViewTest extends AppTest {
	private DingYueWebView activity;
	private WebView web;

	private void open(String guid, String title, String url) {
		activity = Robolectric.buildActivity(DingYueWebView.class, new Intent(RuntimeEnvironment.getApplication(), DingYueWebView.class)
				.putExtra("GUID", guid).putExtra("WEBTITLE", title).putExtra("URL", url)).setup().get();
		web = activity.findViewById(R.id.dingyue_webview);
	}

	@Test
	public void columnByGuidOrUrlAndAppLinks() throws Exception {
		open("c7d1e0a2-0004-4f3b-9a21-000000000004", "部门动态", null);
		// The column's address comes from a background call, so the test waits for the load
		// instead of checking at once.
		waitUntil(() -> "http://m.govsite.example/n172/n1530/n32937/index.html".equals(shadowOf(web).getLastLoadedUrl()));
		open("", "导航", "http://portal.example/n172/Navigation.html"); // MainActivity1
		assertEquals("http://portal.example/n172/Navigation.html", shadowOf(web).getLastLoadedUrl());
		// links that open the app's own screens, on their tab
		Object[][] links = { { "?apk=11", NewPolitics.class, "0" }, { "?apk=12", NewPolitics.class, "1" },
				{ "?apk=21", GovermentEmail.class, "1" }, { "?apk=2", GovermentEmail.class, "0" }, { "?apk=1", NewPolitics.class, "0" } };
		// Each row holds the query, the expected screen and the expected CurrentItem. For example,
		// ?apk=12 must open NewPolitics on "1", while ?apk=1 and ?apk=2 open tab "0".
		for (Object[] link : links) {
			assertTrue(Pages.tap(web, "http://portal.example/n172/apps.html" + link[0]));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(link[0] + "", ((Class<?>) link[1]).getName(), intent.getComponent().getClassName());
			assertEquals(link[0] + "", link[2], intent.getStringExtra("CurrentItem"));
			if (link[1] == GovermentEmail.class) {
				// For the mailbox the Intent is also started, to check that CurrentItem really
				// selects that page in the screen's tab control.
				GovermentEmail email = Robolectric.buildActivity(GovermentEmail.class, intent).setup().get();
				assertEquals(Integer.parseInt((String) link[2]), ((TabPageControl) email.findViewById(R.id.mainTabControl)).GetmPager().getCurrentItem());
			}
		}
	}

	@Test
	public void articleMenuCollectsAndShares() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		open("", "导航", "http://portal.example/n172/Navigation.html");
		String url = "http://m.govsite.example/n172/n1530/n32937/1530103.html";
		assertTrue(Pages.tap(web, url));
		// An article link loads in the same WebView and makes the menu button visible.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.youshangcaidan).getVisibility());
		Pages.settle(); // the article's details arrive
		activity.findViewById(R.id.youshangcaidan).performClick();
		Pages.menu(0);
		assertEquals("收藏成功", waitForToast());
		// The service keeps collected items per user guid. The first item for u-1001 must hold the
		// article's id, title and URL.
		String[] stored = server.notification.collected.get("u-1001").get(0);
		assertEquals("1530103|政务服务大厅延时服务|" + url, stored[0] + "|" + stored[1] + "|" + stored[2]);
		activity.findViewById(R.id.youshangcaidan).performClick();
		Pages.menu(1);
		// The shared text is the title, a newline, then the URL.
		assertEquals("政务服务大厅延时服务\n" + url, Pages.shared(activity));
	}

	@Test
	public void failures() throws Exception {
		// collecting logged out: the service refuses
		open("", "导航", "http://portal.example/n172/Navigation.html");
		Pages.tap(web, "http://m.govsite.example/n172/n1530/n32937/1530103.html");
		Pages.settle();
		activity.findViewById(R.id.youshangcaidan).performClick();
		Pages.menu(0);
		assertEquals("收藏失败", waitForToast());
		assertTrue(server.notification.collected.get("") == null || server.notification.collected.get("").isEmpty());
		// the column's address can't be had
		server.stop();
		open("c7d1e0a2-0001-4f3b-9a21-000000000001", "政务要闻", null);
		assertEquals("获取数据失败！", waitForToast());
	}
}
