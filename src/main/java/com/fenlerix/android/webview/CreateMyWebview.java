/*
 * A WebView subclass with the two constructors a layout inflater uses, so it can be declared in
 * XML. It adds no behaviour of its own.
 */
package com.fenlerix.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 布局中使用的 WebView
 */
public class CreateMyWebview extends WebView {

	public CreateMyWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateMyWebview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
