/*
 * Shows a list of maps as rows of the departmentadapter layout, one row per map. Each row shows
 * the map's "title" and "interviewroomname" values and the date part of "begintime". Views are
 * recycled through a ViewHolder kept in the row's tag. UpData swaps the whole list without
 * notifying the list view, so callers call notifyDataSetChanged themselves afterwards.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class DepartmentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Public and replaced by UpData. getCount, getItem and getView all read it, so its size sets
     * how many rows the list shows.
     */
    public List<HashMap<String, Object>> mListData;

    public DepartmentAdapter(Context context,
            List<HashMap<String, Object>> listData) {
        mContext = context;
        mListData = listData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public TextView text_title;
        public TextView text_sendPerson;
        public TextView text_sendDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.departmentadapter, null);
            holder.text_title = (TextView) convertView
                    .findViewById(R.id.list_title);
            holder.text_sendPerson = (TextView) convertView
                    .findViewById(R.id.list_sendperson);
            holder.text_sendDate = (TextView) convertView
                    .findViewById(R.id.list_senddate);
            // Text colours are set only once, when the row is inflated, because recycled rows keep
            // them.
            holder.text_title.setTextColor(Color.BLACK);
            holder.text_sendDate.setTextColor(Color.BLACK);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String temp_time = (String) mListData.get(position).get("begintime");
        if (temp_time != null) {
            // Keeps the text before the first space, so "YYYY-MM-DD hh:mm:ss" becomes
            // "YYYY-MM-DD". A null value passes through unchanged, and the date view then shows
            // empty text.
            int dot = temp_time.indexOf(" ");
            temp_time = temp_time.substring(0, dot);
        }
        String sendtime = temp_time;
        holder.text_title.setText((String) mListData.get(position).get("title"));
        holder.text_sendPerson
                .setText((String) mListData.get(position).get("interviewroomname"));
        holder.text_sendDate.setText(sendtime);

        return convertView;
    }

    /**
     * Only replaces the list reference. The ListView redraws from it after the caller calls
     * notifyDataSetChanged.
     */
    public void UpData(List<HashMap<String, Object>> mListData) {
        this.mListData = mListData;
    }
}
