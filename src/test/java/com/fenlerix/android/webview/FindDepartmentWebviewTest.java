/*
 * Drives the department-finding web screen under Robolectric. It opens the screen on the data
 * portal page, then checks the title, the first load and the script load made when a page
 * finishes. Link taps go through Pages.tap to the screen's WebViewClient, which either starts
 * another screen, hands the link to another app or loads it in place. Script calls go through
 * Pages.js, and the account they report depends on whether the last page started belongs to the
 * site. The static department fields in Constants are written by the screen and cleared after each
 * test.
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.zhengwumoblie.GovermentEmail;
import com.fenlerix.android.zhengwumoblie.NewPolitics;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class FindDepartmentWebviewTest extends AppTest {
	/**
	 * The start page, and also the site page passed to onPageStarted to show that the account
	 * comes back.
	 */
	private static final String DATA = "http://data.gov-portal.example/data/mobile/index.htm";

	/**
	 * TabCurTitle and TabDeptID are static, so values set by the link taps would otherwise carry
	 * over into later tests in the same process.
	 */
	@After
	public void clearDepartment() {
		Constants.TabCurTitle = null;
		Constants.TabDeptID = null;
	}

	@Test
	public void departmentLinksLoginAndNavigation() throws Exception {
		// setup() runs create, start and resume, so the first URL is already loaded when get()
		// returns.
		FindDepartmentWebview activity = Robolectric.buildActivity(FindDepartmentWebview.class, new Intent(RuntimeEnvironment.getApplication(),
				FindDepartmentWebview.class).putExtra("WEBURL", DATA).putExtra("WEBTITLE", "数据开放")).setup().get(); // MainActivity2
		WebView web = activity.findViewById(R.id.email_webview);
		assertEquals("数据开放", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
		assertEquals(DATA, shadowOf(web).getLastLoadedUrl());
		// Finishing a page makes the screen load a javascript: URL, which replaces the last loaded
		// URL checked next.
		shadowOf(web).getWebViewClient().onPageFinished(web, DATA);
		assertEquals("javascript:webgoback()", shadowOf(web).getLastLoadedUrl());
		// a department's question and letter links set the department and open its tab
		String dept = "%E5%B8%82%E6%95%99%E8%82%B2%E5%B1%80|room-jy"; // 市教育局
		// The d parameter holds a percent-encoded name and an id joined by a bar. Each row pairs
		// an apkType value with the screen it must open: wlwz leads to NewPolitics and wsxx to
		// GovermentEmail.
		Object[][] links = { { "http://data.gov-portal.example/dept.htm?apkType=wlwz&d=" + dept, NewPolitics.class },
				{ "http://data.gov-portal.example/dept.htm?apkType=wsxx&d=" + dept, GovermentEmail.class } };
		for (Object[] link : links) {
			// Cleared before each tap so the check below proves that this tap set the id, not the
			// previous row.
			Constants.TabDeptID = null;
			// True means the WebView does not load the link itself, because the screen started
			// another activity.
			assertTrue(Pages.tap(web, (String) link[0]));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) link[1]).getName(), intent.getComponent().getClassName());
			assertEquals("1", intent.getStringExtra("CurrentItem"));
			// Joining both fields checks the decoded title and the id in one assert; an undecoded
			// name would still show its percent escapes.
			assertEquals("市教育局|room-jy", Constants.TabCurTitle + "|" + Constants.TabDeptID);
		}
		// the data download page goes to the browser; other links load here
		Pages.tap(web, "http://data.qingdao.gov.cn/data/mobile/download.htm?id=7");
		// ACTION_VIEW hands the download page to whichever app the system picks, instead of
		// loading it in the WebView.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		Pages.tap(web, "http://data.gov-portal.example/data/mobile/list.htm");
		assertEquals("http://data.gov-portal.example/data/mobile/list.htm", shadowOf(web).getLastLoadedUrl());
		// the page asks who is logged in, and for the login
		assertEquals("", Pages.js(web, "stub", "GetUserOptionByMobile"));
		// The bridge reads the saved value on each call, so writing it after the screen is up
		// changes the next answer.
		SpUtils.setString(activity, "user_guid", "u-1001");
		assertEquals("u-1001", Pages.js(web, "stub", "GetUserOptionByMobile"));
		Pages.js(web, "stub", "GoToLogin");
		// GoToLogin starts the login screen through the main looper, so the looper must run before
		// the started intent can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(activity).getNextStartedActivity();
		// The Mark extra tells the login screen which caller opened it; the value is checked
		// exactly as spelled.
		assertEquals(UserLogin.class.getName() + "|finddeoart", login.getComponent().getClassName() + "|" + login.getStringExtra("Mark"));
		// back through the history, then home
		shadowOf(web).pushEntryToHistory(DATA);
		shadowOf(web).pushEntryToHistory("http://data.gov-portal.example/data/mobile/list.htm");
		activity.findViewById(R.id.lin_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Back only used the history, so the screen stays open; home then closes it whatever the
		// history holds.
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.gohome).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anOutsidePageLoadsHereWithoutTheUsersAccount() throws Exception {
		// The account is saved before the screen opens, so an empty answer later comes from the
		// outside page, not from a missing login.
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		FindDepartmentWebview activity = Robolectric.buildActivity(FindDepartmentWebview.class, new Intent(RuntimeEnvironment.getApplication(),
				FindDepartmentWebview.class).putExtra("WEBURL", DATA).putExtra("WEBTITLE", "数据开放")).setup().get();
		WebView web = activity.findViewById(R.id.email_webview);
		// A link to another host still loads in this WebView rather than going to another app.
		assertTrue(Pages.tap(web, "http://www.example.org/open-data/news.html"));
		assertEquals("http://www.example.org/open-data/news.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("", Pages.js(web, "stub", "GetUserOptionByMobile"));
		Pages.js(web, "stub", "GoToLogin");
		shadowOf(Looper.getMainLooper()).idle();
		// While an outside page is showing, GoToLogin starts nothing, even after the looper has
		// run.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// back on the site's own page
		shadowOf(web).getWebViewClient().onPageStarted(web, DATA, null);
		assertEquals("u-1001", Pages.js(web, "stub", "GetUserOptionByMobile"));
	}
}
