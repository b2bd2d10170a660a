/*
 * Binds a list of string-keyed maps to rows of R.layout.accessory_item, writing each map's
 * "filename" value into the row's text view, while getItem hands back the whole map so a click
 * handler can read its other keys. A row view passed in as convertView is reused rather than
 * inflated again.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 信件附件列表：每行显示 "filename"，getItem 返回整条 map（含 "fileurl"）。
 */
public class AccessoryAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> list;
	private Context mContext;

	/**
	 * The list is stored by reference, so later changes to it show once the adapter is notified.
	 */
	public AccessoryAdapter(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		mContext = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.accessory_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.accessory_name);
		// A missing "filename" key or a null value gives an empty row instead of the text "null".
		Object fileName = list.get(position).get("filename");
		name.setText(fileName == null ? "" : fileName.toString());
		return convertView;
	}
}
