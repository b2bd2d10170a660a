/*
 * Tests tabbed news screens whose pages are fragments, each holding a WebView, in a
 * TabPageControl's pager. Each table row gives a tab's page path, the class a link on it must
 * start, the expected title extra and the XT extra. For each tab after the first, tabs checks that
 * an already-made page has not loaded yet, clicks the tab's indicator and idles the looper. For
 * every tab, including the first, it then checks the loaded URL, taps a link on the page through
 * Pages.tap and checks the Intent that starts. page finds a tab's fragment by the
 * "android:switcher:<pager id>:<index>" tag that FragmentPagerAdapter gives the fragments it adds.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.webview.MyWebView;
import com.fenlerix.android.webview.Pages;
import com.fenlerix.android.webview.ShouCangWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class NewsTabsTest extends AppTest {
	private static final String WX = "http://wx.city-portal.example/n172/";

	/**
	 * Selects each tab after the first in turn: its page loads then (not before, if it was already
	 * made); a link on it opens the screen given, with the WEBTITLE (or TITLE) and XT given.
	 */
	private void tabs(Class<? extends FragmentActivity> screen, String[][] pages) {
		FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabPageControl tabs = activity.findViewById(R.id.mainTabControl);
		for (int i = 0; i < pages.length; i++) {
			String[] p = pages[i];
			if (i > 0) {
				WebView before = page(activity, tabs, i);
				// Skips the not-loaded-yet check for the index_bm.html page.
				if (before != null && !p[0].endsWith("index_bm.html")) {
					assertNull(shadowOf(before).getLastLoadedUrl());
				}
				((ViewGroup) tabs.GetTabPageIndicator().getChildAt(0)).getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			WebView web = page(activity, tabs, i);
			assertEquals(WX + p[0], shadowOf(web).getLastLoadedUrl());
			// Replaces everything from "index" to the end, so for example
			// "n25685095/index_fl.html" becomes "n25685095/1530101.html".
			String link = WX + p[0].replaceAll("index.*", "1530101.html");
			Pages.tap(web, link);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(p[1], intent.getComponent().getClassName());
			// For MyWebView the title is read from WEBTITLE and for other targets from TITLE.
			// String concatenation turns a missing XT into "null", which is why the last
			// information tab expects "null".
			assertEquals(link + "|" + p[2] + "|" + p[3], intent.getStringExtra("WEBURL") + "|"
					+ (p[1].equals(MyWebView.class.getName()) ? intent.getStringExtra("WEBTITLE") : intent.getStringExtra("TITLE")) + "|" + intent.getStringExtra("XT"));
		}
	}

	private static WebView page(FragmentActivity activity, TabPageControl tabs, int i) {
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + tabs.GetmPager().getId() + ":" + i);
		// Null when the pager has not made that tab's fragment yet.
		return f == null ? null : (WebView) f.getView().findViewById(R.id.webview);
	}

	@Test
	public void chiefNewsTabs() {
		String web = MyWebView.class.getName();
		tabs(ChiefNewsActivity.class, new String[][] { { "n1530/n32936/index.html", web, "政务新闻", "" },
				{ "n1530/n3177360/index.html", web, "政务新闻", "" }, { "n1530/n32937/index.html", web, "政务新闻", "" },
				{ "n1530/n2856332/index.html", web, "政务新闻", "" } });
	}

	@Test
	public void documentTabs() {
		String web = MyWebView.class.getName();
		tabs(DocumentFragmentActivity.class, new String[][] { { "n68422/n68424/index.html", web, "最新公文", "市政府公文" },
				{ "n68422/n1527/index.html", web, "最新公文", "政府公报" }, { "n68422/n32933/index.html", web, "最新公文", "地方性法规" },
				{ "n68422/n32934/index.html", web, "最新公文", "政府规章" }, { "n68422/n26981869/index.html", web, "最新公文", "政策解读" } });
	}

	@Test
	public void informationTabs() {
		String web = MyWebView.class.getName();
		tabs(InformationFragmentActivity.class, new String[][] { { "n25685095/index.html", web, "信息公开", "" },
				{ "n25685095/index_fl.html", web, "信息公开", "" }, { "n25685095/index_zhx.html", web, "信息公开", "" },
				{ "n25685095/index_ml.html", web, "信息公开", "" }, { "n25685095/index_bm.html", ShouCangWebView.class.getName(), "信息公开", "null" } });
	}
}
