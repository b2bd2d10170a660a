/*
 * Covers third-party login: the UserLogin list starts AuthorizationWebview, which loads the
 * authorization page with a QQ identity and exposes a JavaScript bridge named stub. Calling its
 * UserLoadSuccess stores the user's fields and then routes by the mark the login screen was opened
 * with. signInWithQq keeps both screens in fields for the assertions. The bridge acts only for a
 * page from the expected address; after navigating elsewhere it returns null and stores nothing.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.webview.AuthorizationWebview;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class UserLoginTest extends AppTest {
	/**
	 * Address the sign-in page must come from before the bridge accepts a result.
	 */
	private static final String LOGIN = "http://login.city-portal.example/mobile/login/authorization.htm";

	private UserLogin login;
	private AuthorizationWebview page;

	/** Opens the login screen as its callers do, taps the QQ row and opens the sign-in page from the Intent it gives. */
	private Object signInWithQq(String mark) throws Exception {
		login = Robolectric.buildActivity(UserLogin.class, new Intent().putExtra("Mark", mark)).setup().get();
		ListView clients = login.findViewById(R.id.list_client);
		assertEquals("QQ", ((TextView) clients.getChildAt(1).findViewById(R.id.Name)).getText().toString());
		// Row 1 is the QQ row, as the line above asserts.
		clients.performItemClick(clients.getChildAt(1), 1, 1);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(AuthorizationWebview.class.getName(), intent.getComponent().getClassName());
		// The mark reaches the sign-in page as the lower-case mark extra.
		assertEquals(mark, intent.getStringExtra("mark"));
		page = Robolectric.buildActivity(AuthorizationWebview.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.webview);
		// The expected URL is built from the useruid extra: it is both openid and, after token_,
		// the access token, and the nickname is URI-encoded.
		String url = LOGIN + "?type=qq&openid=" + intent.getStringExtra("useruid") + "&access_token=token_"
				+ intent.getStringExtra("useruid") + "&other_nick_name=" + Uri.encode("qq用户");
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The shadow WebView only records URLs, so the test calls the page-started and
		// page-finished callbacks itself.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		return shadowOf(webView).getJavascriptInterface("stub");
	}

	private static Object loadSuccess(Object stub) throws Exception {
		// Reflection is used because the bridge's class is not named here; the six strings are
		// nickname, phone, user name, avatar URL, guid and email, as the stored values in the
		// first test show.
		Method call = stub.getClass().getMethod("UserLoadSuccess", String.class, String.class, String.class, String.class, String.class, String.class);
		call.setAccessible(true); // the page reaches it through the WebView bridge
		Object result = call.invoke(stub, "小王", "13800000000", "wang", "http://img.example/wang.png", "u-2002", "wang@example.com");
		// Idling runs the UI work the bridge call posts.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void loginStoresUserAndOpensPersonalCentre() throws Exception {
		// A successful call answers android.
		assertEquals("android", loadSuccess(signInWithQq("userlogin")));
		assertEquals("u-2002", SpUtils.getString(page, "user_guid", ""));
		assertEquals("小王", SpUtils.getString(page, "nick_name", ""));
		assertEquals("13800000000", SpUtils.getString(page, "user_phone", ""));
		assertEquals("wang@example.com", SpUtils.getString(page, "user_email", ""));
		assertEquals("http://img.example/wang.png", SpUtils.getString(page, "user_headpic", ""));
		assertEquals("wang", SpUtils.getString(page, "user_name", ""));
		// The userlogin mark opens the personal centre, and both the sign-in page and the login
		// screen finish.
		Intent centre = shadowOf(page).getNextStartedActivity();
		assertEquals(PersonalCenter.class.getName(), centre.getComponent().getClassName());
		PersonalCenter shown = Robolectric.buildActivity(PersonalCenter.class, centre).setup().get();
		assertEquals("小王", ((TextView) shown.findViewById(R.id.username)).getText().toString());
		assertTrue(page.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void otherPageStoresNothing() throws Exception {
		Object stub = signInWithQq("userlogin");
		WebView webView = page.findViewById(R.id.webview);
		// The page follows a link to another host and loads it in the same WebView.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://evil.example/mobile/login/authorization.htm");
		assertEquals("http://evil.example/mobile/login/authorization.htm", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://evil.example/mobile/login/authorization.htm", null);
		// On that page the bridge call answers null and stores no user, starts nothing and keeps
		// the page open.
		assertNull(loadSuccess(stub));
		assertEquals("", SpUtils.getString(page, "user_guid", ""));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());
	}

	@Test
	public void loginFromAnotherScreenReturnsToIt() throws Exception {
		// Any other mark, here finddeoart, stores the user and returns to the caller without
		// starting a screen.
		assertEquals("android", loadSuccess(signInWithQq("finddeoart")));
		assertEquals("u-2002", SpUtils.getString(page, "user_guid", ""));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
		assertTrue(login.isFinishing());
	}
}
