/*
 * Tests the general web screen that several callers open with WEBURL, WEBTITLE and an optional XT
 * extra; a non-empty XT replaces WEBTITLE as the shown title. Back first walks WebView history and
 * then closes the screen. After the page calls HtmlCanTransfer, back runs the page's webgoback()
 * instead, and the page closes the screen through GoBack. Tapping a known article link shows a
 * title-bar menu whose items collect to the inherited test server or start a share, and document
 * links queue a download.
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MyWebViewTest extends AppTest {
	private static final String NEWS = "http://wx.city-portal.example/n172/n1530/n32936/";
	/**
	 * Both fields are replaced by each open(), so later steps act on the most recent screen.
	 */
	private MyWebView activity;
	private WebView web;

	private void open(String url, String title, String xt) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("WEBURL", url).putExtra("WEBTITLE", title);
		// A null xt leaves the extra out entirely, unlike the empty string that some callers pass;
		// both keep WEBTITLE as the title.
		activity = Robolectric.buildActivity(MyWebView.class, xt == null ? intent : intent.putExtra("XT", xt)).setup().get();
		web = activity.findViewById(R.id.email_webview);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.web_title)).getText().toString();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void eachCallersPageAndTitleHistoryAndPageCalls() throws Exception {
		// the callers' extras: url, WEBTITLE, XT, the title shown
		String[][] callers = {
				{ "http://portal.example/n172/n1530/index.html", "政务要闻", null, "政务要闻" }, // MainActivity1
				{ "http://service.city-portal.example/bsfw/mobile/notitle/index.htm", "办事指南", null, "办事指南" }, // BSFW_Activity
				{ NEWS + "1530101.html", "政务新闻", "", "政务新闻" }, // ChiefNewsWebview
				{ "http://wx.city-portal.example/n172/n68422/n1527/index.html", "最新公文", "政府公报", "政府公报" }, // DocumentFragmentWebview
				{ "http://wx.city-portal.example/n172/n25685095/n9/index.html", "信息公开", "财政局", "财政局" }, // ShouCangWebView
		};
		// Each pass opens a new screen; the steps after the loop use the last one, whose XT is the
		// shown title.
		for (String[] c : callers) {
			open(c[0], c[1], c[2]);
			assertEquals(c[0], shadowOf(web).getLastLoadedUrl());
			assertEquals(c[3], title());
		}
		// the page names its column
		Pages.js(web, "handler", "show", "政策解读");
		// The handler bridge posts the title change to the main looper, so the looper must run
		// before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("政策解读", title());
		// back goes through the page history, then closes
		shadowOf(web).pushEntryToHistory("http://wx.city-portal.example/n172/n25685095/n9/index.html");
		shadowOf(web).pushEntryToHistory("http://wx.city-portal.example/n172/n25685095/n9/2.html");
		view(R.id.lin_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		view(R.id.lin_back).performClick();
		assertTrue(activity.isFinishing());
		// a page that handles back itself: back runs its webgoback(); GoBack closes the screen
		open(NEWS + "index.html", "政务新闻", "");
		Pages.js(web, "stub", "HtmlCanTransfer");
		view(R.id.lin_back).performClick();
		// Back loads javascript:webgoback() instead of using the history or closing the screen.
		assertEquals("javascript:webgoback()", shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		Pages.js(web, "stub", "GoBack");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void volumeKeyOnAPageThatHandlesBackItselfIsNotBack() throws Exception {
		open(NEWS + "index.html", "政务新闻", "");
		Pages.js(web, "stub", "HtmlCanTransfer");
		// The key is not consumed and does not run webgoback(), so the last load is still the page
		// itself.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(NEWS + "index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void articleLinkShowsMenuToCollectAndShare() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		open(NEWS + "index.html", "政务新闻", "");
		// False lets the WebView load the article itself; the menu appears only after a background
		// lookup of the article succeeds, hence the wait.
		assertFalse(Pages.tap(web, NEWS + "1530101.html"));
		waitUntil(() -> view(R.id.youshangcaidan).getVisibility() == View.VISIBLE);
		view(R.id.youshangcaidan).performClick();
		// Menu item 0 collects and item 1 shares.
		Pages.menu(0);
		assertEquals("收藏成功", waitForToast());
		String[] stored = server.notification.collected.get("u-1001").get(0);
		// The stored id is the article's file name without .html.
		assertEquals("1530101|全市春季植树造林活动启动|" + NEWS + "1530101.html", stored[0] + "|" + stored[1] + "|" + stored[2]);
		view(R.id.youshangcaidan).performClick();
		Pages.menu(1);
		assertEquals("全市春季植树造林活动启动\n" + NEWS + "1530101.html", Pages.shared(activity));
	}

	@Test
	public void documentLinkDownloads() {
		open(NEWS + "index.html", "政务新闻", "");
		Pages.tap(web, "http://wx.city-portal.example/upload/2015/guide.pdf");
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		// Exactly one request is queued, and its URI is the tapped document link unchanged.
		assertEquals(Uri.parse("http://wx.city-portal.example/upload/2015/guide.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
	}

	@Test
	public void newsCategoryMenuOpensAColumn() {
		open(NEWS + "index.html", "政务新闻", "");
		Pages.tap(web, NEWS + "1530101.html");
		shadowOf(web).pushEntryToHistory(NEWS + "index.html");
		shadowOf(web).pushEntryToHistory(NEWS + "1530101.html");
		view(R.id.lin_back).performClick();
		// After back from an article to the list page, the category button is visible.
		assertEquals(View.VISIBLE, view(R.id.fenlei).getVisibility());
		view(R.id.fenlei).performClick();
		// Item 1 of the category menu opens DingYueWebView with an empty GUID, the column's title
		// and its index URL.
		Pages.menu(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DingYueWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("|图片新闻|http://wx.qingdao.gov.cn/n172/n1530/n3177360/index.html",
				intent.getStringExtra("GUID") + "|" + intent.getStringExtra("WEBTITLE") + "|" + intent.getStringExtra("URL"));
	}

	@Test
	public void collectRefusals() throws Exception {
		// an article the site does not know gets no menu
		open(NEWS + "index.html", "政务新闻", "");
		Pages.tap(web, NEWS + "1530999.html");
		// An unknown article gives nothing to wait for, so settle gives the lookup time to finish
		// before the check that the menu is still hidden.
		Pages.settle();
		assertEquals(View.GONE, view(R.id.youshangcaidan).getVisibility());
		// logged out
		Pages.tap(web, NEWS + "1530102.html");
		waitUntil(() -> view(R.id.youshangcaidan).getVisibility() == View.VISIBLE);
		view(R.id.youshangcaidan).performClick();
		Pages.menu(0);
		// Logged out, the screen refuses at once without a request, so the toast is read without
		// waiting.
		assertEquals("请登录之后在收藏", ShadowToast.getTextOfLatestToast());
		// the service out of reach
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		// The guid is set only now, so this attempt makes a request, which fails because the
		// server is stopped.
		server.stop();
		ShadowToast.reset();
		view(R.id.youshangcaidan).performClick();
		Pages.menu(0);
		assertEquals("收藏失败", waitForToast());
		// Neither refusal stored any row on the server.
		assertTrue(server.notification.collected.isEmpty());
	}
}
