/*
 * Shows saved articles as rows of title and publish date, both read from DingyueMessage objects. A
 * ViewHolder stored as the row's tag caches the two text views, so findViewById runs only when a
 * row is first inflated. UpdataItem swaps the backing list without redrawing anything.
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
 * 我的收藏：每行显示文章标题和发布日期。
 */
public class ShouCangAdapter extends BaseAdapter {

	private Context mContext;
	private List<DingyueMessage> list;

	public ShouCangAdapter(Context context, List<DingyueMessage> list) {
		mContext = context;
		this.list = list;
	}

	/** 换数据集合；刷新由调用方 notifyDataSetChanged */
	public void UpdataItem(List<DingyueMessage> list) {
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

	/**
	 * Holds the two text views found when a row is inflated; it is stored with setTag and read
	 * back with getTag, so every recycled row must have come from this getView.
	 */
	private static class ViewHolder {
		TextView title;
		TextView date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shoucang_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.shoucang_title);
			holder.date = (TextView) convertView.findViewById(R.id.shoucang_date);
			// Without this tag the else branch would get null, and the first setText would throw a
			// NullPointerException.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DingyueMessage msg = list.get(position);
		holder.title.setText(msg.GetTitle());
		holder.date.setText(msg.GetPublishdate());
		return convertView;
	}
}
