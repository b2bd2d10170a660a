/*
 * Reads and writes strings in the private preferences file named config. Writes use commit, so
 * they are saved synchronously before returning. Clear removes every key in that file, including
 * the user_guid that other screens read.
 */
package com.fenlerix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SpUtils {
	private static final String NAME = "config";

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String defValue) {
		return sp(ctx).getString(key, defValue);
	}

	public static void setString(Context ctx, String key, String value) {
		sp(ctx).edit().putString(key, value).commit();
	}

	/** 清空全部保存的数据 */
	public static void Clear(Context ctx) {
		sp(ctx).edit().clear().commit();
	}
}
