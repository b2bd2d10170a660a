/*
 * Checks how four web screens treat a tapped link, judged by the last segment of its path. A
 * segment without a dot is a page, and a segment with an extension is a document that is
 * downloaded or opened in another app. Each screen is opened through the same helper. Downloads
 * are counted on the DownloadManager shadow, whose queue all the screens in the test share.
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.fenlerix.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/** Links by their last name: a name with no dot is a page, whatever link came before it; a document keeps its whole name. */
public class LinkNamesTest extends AppTest {
	private static final String SITE = "http://wx.city-portal.example/n172/n1530/";
	/**
	 * One path ends in a slash and one in a query string; in neither is there a dot in the last
	 * name, since the query is not part of it.
	 */
	private static final String[] PAGES = { SITE + "n3177360/", SITE + "list?page=2" };

	/**
	 * Extras come as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException when
	 * reading the value for the last name.
	 */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ShadowDownloadManager downloads(Activity screen) {
		return shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void pagesWithoutADotLoadAfterADocumentAndDocumentsKeepTheirName() throws Exception {
		LoadCordovaUrl viewer = open(LoadCordovaUrl.class, "linkurl", SITE + "n32936/1530101.html", "title", "政务新闻");
		WebView web = viewer.findViewById(R.id.webview);
		// These taps follow a start URL that ends in .html, showing that an earlier document name
		// does not turn the later pages into documents.
		for (String page : PAGES) {
			assertTrue(Pages.tap(web, page));
			assertEquals(page, shadowOf(web).getLastLoadedUrl());
		}

		MyWebView news = open(MyWebView.class, "WEBURL", SITE + "n32936/index.html", "WEBTITLE", "政务新闻", "XT", "");
		web = news.findViewById(R.id.email_webview);
		Pages.tap(web, SITE + "upload/guide.docx");
		for (String page : PAGES) {
			Pages.tap(web, page);
		}
		// Only the .docx queues a request; the two pages tapped after it add none, so the count
		// stays at 1.
		assertEquals(1, downloads(news).getRequestCount());

		MyWebView1 favourite = open(MyWebView1.class, "WEBURL", SITE + "n32936/1530102.html", "WEBTITLE", "我的收藏");
		web = favourite.findViewById(R.id.email_webview);
		// In the favourites screen a document is handed to another app with ACTION_VIEW, while
		// pages return false and start nothing.
		assertTrue(Pages.tap(web, SITE + "upload/guide.pdf"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(favourite).getNextStartedActivity().getAction());
		for (String page : PAGES) {
			assertFalse(Pages.tap(web, page));
		}
		assertNull(shadowOf(favourite).getNextStartedActivity());

		DingYueWebView column = open(DingYueWebView.class, "GUID", "", "WEBTITLE", "导航", "URL", SITE + "index.html");
		Pages.tap(column.findViewById(R.id.dingyue_webview), SITE + "upload/jiaozhou-plan-2016.pdf");
		// Index 1 because index 0 is the .docx queued from the news screen earlier in this test.
		ShadowDownloadManager.ShadowRequest saved = shadowOf(downloads(column).getRequest(1));// after the .docx above
		// The file keeps its full name and extension, both in the Download path and in the
		// request's title and description.
		assertTrue(saved.getDestination().getPath().endsWith("/Download/jiaozhou-plan-2016.pdf"));
		assertEquals("jiaozhou-plan-2016.pdf", saved.getTitle().toString());
		assertEquals("jiaozhou-plan-2016.pdf", saved.getDescription().toString());
	}
}
