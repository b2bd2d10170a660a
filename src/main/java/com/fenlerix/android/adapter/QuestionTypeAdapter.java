/*
 * Lists QuestionTypeBean entries in R.layout.questiontype_item rows, one row per bean, showing
 * getType as the text. getItem returns the bean itself, so a selection handler can also read its
 * code. A row passed back as convertView is reused instead of inflated.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlerix.android.bean.QuestionTypeBean;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 问题类型选择列表：每行显示类型名称。
 */
public class QuestionTypeAdapter extends BaseAdapter {

	private List<QuestionTypeBean> list;
	private Context mContext;

	public QuestionTypeAdapter(List<QuestionTypeBean> list, Context context) {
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
		// Position is used as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.questiontype_item, parent, false);
		}
		TextView type = (TextView) convertView.findViewById(R.id.questiontype_name);
		type.setText(list.get(position).getType());
		return convertView;
	}
}
