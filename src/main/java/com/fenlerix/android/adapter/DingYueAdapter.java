/*
 * Shows one row per DingyueMessage in R.layout.dingyue_item, using the message's GetColumns value
 * as the row text. Rows are recycled through convertView, and the text view is looked up on every
 * call since no holder is kept.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlerix.android.bean.DingyueMessage;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 我的订阅：每行显示一个已订阅栏目名称。
 */
public class DingYueAdapter extends BaseAdapter {

	private Context mContext;
	private List<DingyueMessage> list;

	public DingYueAdapter(Context context, List<DingyueMessage> list) {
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

	/**
	 * The position doubles as the id, so ids shift whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dingyue_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.dingyue_name);
		name.setText(list.get(position).GetColumns());
		return convertView;
	}
}
