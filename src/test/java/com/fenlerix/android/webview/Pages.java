package com.fenlerix.android.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/** What a page does under Robolectric: a link tap, a call from its script; and the menus and screens it leads to. */
public final class Pages {

	/** A tap on a link: the screen's WebViewClient decides; true when the WebView does not load it itself. */
	public static boolean tap(WebView web, String url) {
		// Returns what the client returns. The shadow records a load only if the client calls
		// loadUrl.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** The page's script calls a method of an object added with addJavascriptInterface: only annotated methods are open to it. */
	public static Object js(WebView web, String name, String method, Object... args) throws Exception {
		// getMethods lists public methods, inherited ones included, and the first one with the
		// name is used, so overloads are not told apart.
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// This fails instead of calling a method that a page on a device could not reach.
				assertTrue(method + " is not open to the page", m.isAnnotationPresent(JavascriptInterface.class));
				// Needed to invoke a public method declared in a class that is not public.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError("no method " + method);
	}

	/** Lets background web calls finish where the screen shows no sign of their answer. */
	public static void settle() throws InterruptedException {
		// 300 ms is a fixed wait, so a slower background call can still be pending after it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps an item of the title-bar menu shown last. */
	public static void menu(int item) {
		// Only the latest popup is used, so calling this before any menu is shown fails.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popup_items);
		items.getChildAt(item).performClick();
	}

	/** The text handed to the share chooser the screen started. */
	public static String shared(Activity activity) {
		// This takes the next started activity, so that activity must be the chooser.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()) && Intent.ACTION_SEND.equals(send.getAction())
				&& "text/plain".equals(send.getType()));
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
