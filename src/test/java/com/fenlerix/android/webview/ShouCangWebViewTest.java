/*
 * Tests the department column screen opened with WEBURL and TITLE. When a page finishes, the
 * screen asks the page for its column name through a JavaScript prompt, and its WebChromeClient
 * shows the answer as the title. That name then goes as XT to the article and category screens it
 * opens. Back uses WebView history, and home finishes this screen and the one below it.
 */
package com.fenlerix.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.zhengwumoblie.OpinionFeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ShouCangWebViewTest extends AppTest {
	private static final String DEPT = "http://wx.city-portal.example/n172/n25685095/n25685180/index.html";

	@Test
	public void departmentPageTitleLinksCategoryBackAndHome() throws Exception {
		OpinionFeedbackActivity below = Robolectric.setupActivity(OpinionFeedbackActivity.class);
		ShouCangWebView activity = Robolectric.buildActivity(ShouCangWebView.class, new Intent(RuntimeEnvironment.getApplication(),
				ShouCangWebView.class).putExtra("WEBURL", DEPT).putExtra("TITLE", "信息公开")).setup().get(); // SortFragment
		WebView web = activity.findViewById(R.id.webview);
		TextView title = activity.findViewById(R.id.web_title);
		assertEquals(DEPT, shadowOf(web).getLastLoadedUrl());
		assertEquals("信息公开", title.getText().toString());
		// the page names its column through prompt('handler', ...)
		shadowOf(web).getWebViewClient().onPageFinished(web, DEPT);
		assertEquals("javascript:void(prompt('handler', document.getElementById('columnName').value));", shadowOf(web).getLastLoadedUrl());
		// True means the prompt was handled; the result listener does nothing, since the test
		// reads the title instead.
		assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, DEPT, "handler", "市财政局", new JsPromptResult(r -> { })));
		assertEquals("市财政局", title.getText().toString());
		// a link opens the article screen under that column
		assertTrue(Pages.tap(web, "http://wx.city-portal.example/n172/n25685095/n25685180/6842401.html"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
		// WEBTITLE keeps the original TITLE extra, while XT carries the column name taken from the
		// prompt.
		assertEquals("http://wx.city-portal.example/n172/n25685095/n25685180/6842401.html|信息公开|市财政局",
				intent.getStringExtra("WEBURL") + "|" + intent.getStringExtra("WEBTITLE") + "|" + intent.getStringExtra("XT"));
		// 分类: the column's category page
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fenlei).getVisibility());
		activity.findViewById(R.id.fenlei).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		// The category page is indexcol.html in the column's own folder, and it carries the column
		// name as XT.
		assertEquals("http://wx.city-portal.example/n172/n25685095/n25685180/indexcol.html|市财政局", intent.getStringExtra("WEBURL") + "|" + intent.getStringExtra("XT"));
		// back through the history, then home closes every screen
		shadowOf(web).pushEntryToHistory(DEPT);
		shadowOf(web).pushEntryToHistory(DEPT + "?p=2");
		activity.findViewById(R.id.linback).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.gohome).performClick();
		assertTrue(activity.isFinishing() && below.isFinishing());
	}
}
