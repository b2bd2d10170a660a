/*
 * A titleless dialog that shows a loading message from its own layout. Create it through
 * createDialog, which sets the content view; setMessage finds its text view in that layout and so
 * depends on that step.
 */
package com.fenlerix.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 带文字的加载对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// The title feature has to be removed before setContentView, because Android rejects
		// window feature requests once content has been set.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
