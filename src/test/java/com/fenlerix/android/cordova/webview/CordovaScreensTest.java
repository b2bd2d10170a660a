/*
 * Exercises the JavaScript bridge of ZhengJiCordovaActivity and the department page in
 * CordovaWebviewActivity. The tests fetch the object registered as "stub" and call it, sleeping
 * more than 500 ms between calls because a call within 500 ms of the previous one is ignored. Each
 * call is checked by the Intent it starts, its extras, or the static Constants fields it writes.
 */
package com.fenlerix.android.cordova.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.webview.FindDepartmentWebview;
import com.fenlerix.android.webview.LoadCordovaUrl;
import com.fenlerix.android.webview.MyWebView;
import com.fenlerix.android.webview.Pages;
import com.fenlerix.android.zhengwumoblie.GovermentEmail;
import com.fenlerix.android.zhengwumoblie.NewPolitics;
import com.fenlerix.android.zhengwumoblie.OpinionFeedbackActivity;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class CordovaScreensTest extends AppTest {

	/** The page's bridge, as the page's JavaScript sees it. */
	static ZhengJiCordovaActivity.JavaScriptObj stub(ZhengJiCordovaActivity screen) {
		// The shadow WebView keeps JavaScript interfaces by name, so this is the object the page's
		// scripts reach as stub.
		return (ZhengJiCordovaActivity.JavaScriptObj) shadowOf((WebView) screen.getView()).getJavascriptInterface("stub");
	}

	/** The next tap, more than 500 ms after the last one. */
	static void later() throws Exception {
		Thread.sleep(510);
	}

	/** The screen the last bridge call opened. */
	private static Intent opened(Activity screen) {
		// Idles the main looper first, so anything posted there has run before the next started
		// Intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void zhengJiPageCallsTheBridgeAndEachCallDoesWhatItsCodeSays() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		ZhengJiCordovaActivity screen = Robolectric.buildActivity(ZhengJiCordovaActivity.class).setup().get();
		assertEquals("file:///android_asset/www/SugVote/Index.html", shadowOf((WebView) screen.getView()).getLastLoadedUrl());
		// Reads the bundled page and checks that it calls each bridge method, so the page and the
		// bridge names stay in step.
		InputStream in = screen.getAssets().open("www/SugVote/Index.html");
		// With the \A delimiter, Scanner returns the whole stream as a single token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		for (String call : new String[] { "GoBack", "GoHome", "GetUserInfomation", "GoToLogin", "GoNewPolitics",
				"GoGovermentEmail", "GoLoadUrl" }) {
			assertTrue(call, page.contains("stub." + call + "("));
		}
		ZhengJiCordovaActivity.JavaScriptObj stub = stub(screen);

		later();
		assertEquals("u-1001", stub.GetUserInfomation());
		later();
		stub.GoToLogin();
		Intent intent = opened(screen);
		assertEquals(UserLogin.class.getName(), intent.getComponent().getClassName());
		assertEquals("finddeoart", intent.getStringExtra("Mark"));
		later();
		// The department title and id go into static Constants fields rather than extras; only
		// CurrentItem "1" is passed as an extra.
		stub.GoNewPolitics("交通运输局", "room-jt");
		intent = opened(screen);
		assertEquals(NewPolitics.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("CurrentItem"));
		assertEquals("交通运输局", Constants.TabCurTitle);
		assertEquals("room-jt", Constants.TabDeptID);
		later();
		stub.GoGovermentEmail("城市管理局", "room-cg");
		intent = opened(screen);
		assertEquals(GovermentEmail.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("CurrentItem"));
		assertEquals("城市管理局", Constants.TabCurTitle);
		assertEquals("room-cg", Constants.TabDeptID);
		later();
		// The URL decides the target: this address opens MyWebView with WEBURL and WEBTITLE, while
		// the department page's address below opens FindDepartmentWebview.
		stub.GoLoadUrl("http://wx.city-portal.example/n172/index_bm.html", "信息公开");
		intent = opened(screen);
		assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://wx.city-portal.example/n172/index_bm.html", intent.getStringExtra("WEBURL"));
		assertEquals("信息公开", intent.getStringExtra("WEBTITLE"));
		later();
		stub.GoLoadUrl("http://203.0.113.20/dept/deptIndex_getDept.html", "找部门");
		intent = opened(screen);
		assertEquals(FindDepartmentWebview.class.getName(), intent.getComponent().getClassName());
		assertEquals("找部门", intent.getStringExtra("WEBTITLE"));
		later();
		stub.GoBack();
		assertTrue(screen.isFinishing());

		// Starts an activity beneath the Cordova screen, so GoHome can be seen finishing both of
		// them.
		Activity below = Robolectric.buildActivity(OpinionFeedbackActivity.class).setup().get();
		screen = Robolectric.buildActivity(ZhengJiCordovaActivity.class).setup().get();
		later();
		stub(screen).GoHome();
		assertTrue(screen.isFinishing() && below.isFinishing());
		// Clears the static fields set above, so later tests in the same JVM don't see them.
		Constants.TabCurTitle = null;
		Constants.TabDeptID = null;
	}

	@Test
	public void aSecondTapWithin500msIsIgnored() throws Exception {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", "u-1001");
		ZhengJiCordovaActivity screen = Robolectric.buildActivity(ZhengJiCordovaActivity.class).setup().get();
		ZhengJiCordovaActivity.JavaScriptObj stub = stub(screen);
		later();
		stub.GoToLogin();
		// The second GoToLogin and the GetUserInfomation call just after it both fall within 500
		// ms of the first call. So only one login screen opens, and the ignored query returns an
		// empty string even though a guid is stored.
		stub.GoToLogin();
		assertEquals("", stub.GetUserInfomation());
		assertEquals(UserLogin.class.getName(), opened(screen).getComponent().getClassName());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// GoBack also falls within the window, so the screen stays open.
		stub.GoBack();
		assertFalse(screen.isFinishing());
	}

	@Test
	public void findDepartmentPageOpensItsLinksInTheArticleViewer() throws Exception {
		CordovaWebviewActivity screen = Robolectric.buildActivity(CordovaWebviewActivity.class).setup().get();
		later();
		// The call goes through Pages.js with the bridge name, method and arguments. In this
		// activity GoLoadUrl opens LoadCordovaUrl with linkurl and title extras.
		Pages.js((WebView) screen.getView(), "stub", "GoLoadUrl", "http://wx.city-portal.example/n172/n68422/6842401.html", "机构信息");
		Intent intent = opened(screen);
		assertEquals(LoadCordovaUrl.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://wx.city-portal.example/n172/n68422/6842401.html", intent.getStringExtra("linkurl"));
		assertEquals("机构信息", intent.getStringExtra("title"));
	}

	@Test
	public void cordovaScreenLoadsItsLaunchPageAndClosesTheLoadingDialogWhenItHasLoaded() throws Exception {
		CordovaWebviewActivity screen = Robolectric.buildActivity(CordovaWebviewActivity.class).setup().get();
		WebView page = (WebView) screen.getView();
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("http://203.0.113.20/dept/deptIndex_getDept.html", url);// res/xml/config.xml
		// The loading dialog is already showing after setup. It is closed by the WebViewClient's
		// onPageFinished, which the test calls by hand.
		assertTrue(screen.dialog.isShowing());
		assertEquals("正在加载数据...", ((TextView) screen.dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertFalse(screen.dialog.isShowing());
	}
}
