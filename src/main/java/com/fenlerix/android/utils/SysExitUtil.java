/*
 * Keeps a static list of open activities so they can all be closed together. It also holds two
 * unrelated helpers: a digits-only check and a ListView height fix for use inside a scrolling
 * parent. Activities add themselves in onCreate and remove themselves on back or in onDestroy.
 */
package com.fenlerix.android.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面列表：返回首页时全部关闭
 */
public class SysExitUtil {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void AddActivity(Activity activity) {
		// Duplicates are skipped, so each activity appears in the list at most once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public static void RemoveActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭全部界面 */
	public static void FinishActivity() {
		// The list is copied and cleared before finishing. This way, activities that call
		// RemoveActivity from onDestroy do not change the list being iterated.
		List<Activity> list = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}

	/** 是否全为数字 */
	public static boolean IsNumeric(String str) {
		// The length check rejects the empty string, which the * pattern alone would accept. "123"
		// returns true; "12a" and "" return false.
		return str != null && str.length() > 0 && str.matches("[0-9]*");
	}

	/** ListView 在 ScrollView 中时按全部行设定高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Row heights are measured with unspecified size (0, 0), and one divider is added between
		// each pair of rows. For example, 3 rows of 40 px with 1 px dividers give 122.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
