/*
 * Opens the registration screen with no extras and checks the fixed page it loads and that back
 * closes it. It also checks that home finishes every open screen, including one started before it.
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.zhengwumoblie.OpinionFeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class RegistrationWebViewTest extends AppTest {

	@Test
	public void opensRegistrationPageAndBackCloses() {
		RegistrationWebView activity = Robolectric.setupActivity(RegistrationWebView.class);
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals("http://login.city-portal.example/mobile/register/register.htm?pageHeader=0",
				shadowOf(webView).getLastLoadedUrl());
		activity.findViewById(R.id.linback).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeClosesEveryOpenScreen() {
		// A screen started earlier sits below, so the test can show that home closes more than the
		// current screen.
		OpinionFeedbackActivity below = Robolectric.setupActivity(OpinionFeedbackActivity.class);
		RegistrationWebView activity = Robolectric.setupActivity(RegistrationWebView.class);
		activity.findViewById(R.id.gohome).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(below.isFinishing());
	}
}
