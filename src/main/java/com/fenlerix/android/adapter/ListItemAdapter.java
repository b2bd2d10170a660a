/*
 * Binds maps to rows of the list_item layout, one row per map. Each row shows a bracketed status,
 * the title, the room name and the date part of "begintime". getView reuses recycled rows through
 * a ViewHolder stored as the tag, and it colours the status by its value. updateListView replaces
 * the list and calls notifyDataSetChanged, so the ListView redraws from the new data.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ListItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, Object>> mListData;

    public ListItemAdapter(Context context,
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item, null);
            holder.text_status = (TextView) convertView
                    .findViewById(R.id.list_item_politics_status);
            holder.text_title = (TextView) convertView
                    .findViewById(R.id.list_item_title);
            holder.text_sendPerson = (TextView) convertView
                    .findViewById(R.id.list_item_sendperson);
            holder.text_sendDate = (TextView) convertView
                    .findViewById(R.id.list_item_senddate);
            holder.button = (Button) convertView
                    .findViewById(R.id.list_item_button);
            // The listener is attached only when a row is first inflated. It does not depend on
            // position, so recycled rows can keep it unchanged. It only shows a short toast.
            holder.button.setOnClickListener(new OnClickListener() {// 事件

                        @Override
                        public void onClick(View v) {
                            Toast.makeText(mContext, "button clicked",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
            // 将holder与convertView绑定
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取当前item数据,并绑定到ui相应组件上
        String temp_time = (String) mListData.get(position).get("begintime");
        if (temp_time != null) {
            // Cuts at the first space to keep the date, so "YYYY-MM-DD hh:mm:ss" becomes
            // "YYYY-MM-DD". A null begintime stays null and leaves the date view empty.
            int dot = temp_time.indexOf(" ");
            temp_time = temp_time.substring(0, dot);
        }
        String sendtime = temp_time;
        // Wraps the status in brackets, e.g. "[x]". A null status shows as "[null]", because
        // string concatenation writes null that way.
        holder.text_status.setText("[" + (String) mListData.get(position).get("status")
                + "]");
        holder.text_title.setText((String) mListData.get(position).get("title"));
        holder.text_sendPerson
                .setText((String) mListData.get(position).get("interviewroomname"));
        holder.text_sendDate.setText(sendtime);

        // Status "未开始" turns the status text blue, and any other value turns it red. The colour is
        // set in both branches because a recycled row keeps the colour of the row it showed
        // before.
        if (mListData.get(position).get("status").equals("未开始")) {
            holder.text_status.setTextColor(Color.BLUE);
        } else {
            holder.text_status.setTextColor(Color.RED);
        }
        // 返回绑定了数据的convertView
        return convertView;
    }

    /**
     * Replaces the whole list by reference, then calls notifyDataSetChanged, which makes the
     * ListView ask getCount and getView again.
     */
    public void updateListView(List<HashMap<String, Object>> list) {
        mListData = list; // 将传递进来的数据赋值给我们在Adapter中申明的集合,然后刷新Adapter
        notifyDataSetChanged();
    }

    /**
     * <li>Description: ListItem Holder</li>
     *
     */
    private class ViewHolder {
        public TextView text_status;
        public TextView text_title;
        public TextView text_sendPerson;
        public TextView text_sendDate;
        public Button button;
    }
}
