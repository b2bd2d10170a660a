/*
 * Keeps at most one progress dialog in a static field: showing a new one first dismisses the old
 * one, and dismissing clears the field so isShow then reports false.
 */
package com.fenlerix.android.appframework.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度对话框
 */
public class ProgressDialogUtils {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context ctx, String message) {
		dismissProgressDialog();
		dialog = new ProgressDialog(ctx);
		dialog.setMessage(message);
		// Not cancelable, so the back key cannot close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static boolean isShow() {
		return dialog != null && dialog.isShowing();
	}

	public static void dismissProgressDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
