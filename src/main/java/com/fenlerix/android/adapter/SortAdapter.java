/*
 * Lists SortModel entries under letter headers, with a header above the first entry of each run of
 * equal sort letters. getView compares each entry with the one before it to decide whether to show
 * the header, so the groups only come out right when the list is already ordered by letter.
 * getPositionForSection maps a letter's character code to the first matching row, so an index bar
 * can jump there.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlerix.android.bean.SortModel;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 按首字母分组的访谈室列表：字母变化处显示字母标题，每行显示名称。
 */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView catalog;
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.sort_catalog);
			holder.title = (TextView) convertView.findViewById(R.id.sort_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		String letter = model.GetSortLetters();
		// 第一行或字母与上一行不同时显示字母标题
		boolean header = position == 0 || !sameLetter(letter, list.get(position - 1).GetSortLetters());
		// Both branches set visibility because a recycled row may still carry the header state of
		// its earlier position.
		if (header) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(letter);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(model.GetName());
		return convertView;
	}

	/**
	 * Null-aware equality, so two neighbouring entries with null letters share one group, and a
	 * null letter next to a non-null one starts a new header.
	 */
	private static boolean sameLetter(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 首字母为 section 的第一行位置，没有时返回 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).GetSortLetters();
			// section is compared as a character code, e.g. 65 matches letters starting with 'A';
			// only the first character counts, and null or empty letters are skipped.
			if (letter != null && letter.length() > 0 && letter.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
