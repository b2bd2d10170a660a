/*
 * Shows letter rows from maps using the relyletteradapter layout, grouped under date headers.
 * getView splits each row's "begintime" at the first space into a date part and a time part, and
 * it trims the seconds from the time. It then compares the date with the previous row's date to
 * decide whether the date header line is shown. The header text drops everything up to the first
 * '-' of the date and puts 月 and 日 after month and day. updateListView replaces the list and
 * notifies the ListView.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * <li>Description: 回复信件适配器</li>
 */
public class ReplyLetterAdapter extends BaseAdapter {

    private Context mcontext;
    private List<HashMap<String, Object>> mListData;

    public ReplyLetterAdapter(Context context,
            List<HashMap<String, Object>> list_data) {
        mcontext = context;
        mListData = list_data;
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
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.relyletteradapter, null);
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
            holder.list_date_Line = (LinearLayout) convertView
                    .findViewById(R.id.list_date_Line);
            holder.text_date = (TextView) convertView
                    .findViewById(R.id.redate);
            holder.button.setOnClickListener(new OnClickListener() {// 事件

                        @Override
                        public void onClick(View v) {
                        }
                    });
            // 将holder与convertView绑定
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取当前item的时间

        String time_year = "";
        String time_day = "";
        String uptime_data = "";
        String upmdateYear="";
        String time_data = (String) mListData.get(position).get("begintime");
        // Only rows after the first have a previous row. Its begintime is read so that rows with
        // the same date share one header.
        if (position != 0) {
            uptime_data = (String) mListData.get(position - 1).get("begintime");
        }
        // A missing or empty begintime leaves the date and time parts empty.
        if (time_data != null && !time_data.equals("")) {
            // time_year keeps the text before the first space and time_day the text after it, so
            // "YYYY-MM-DD hh:mm:ss" gives "YYYY-MM-DD" and "hh:mm:ss". The second indexOf finds
            // the same space as the first.
            int dot = time_data.indexOf(" ");
            time_year = time_data.substring(0, dot);
            int dot_year = time_data.indexOf(" ");
            time_day = time_data.substring(dot_year + 1, time_data.length());
        }
        // The previous row's date is cut the same way. A null or empty previous begintime leaves
        // upmdateYear empty, so the header shows unless the current date is empty too.
        if (uptime_data != null && !uptime_data.equals("")) {
            int dot = uptime_data.indexOf(" ");
            upmdateYear = uptime_data.substring(0, dot);
        }
        // Drops the seconds, so "09:30:45" becomes "09:30"; an empty time_day stays empty.
        int dot = time_day.lastIndexOf(":");
        if (dot >= 0) {
            time_day = time_day.substring(0, dot);
        }

        // The header line shows on the first row and wherever the date differs from the row above;
        // two rows both dated "D1" show it only on the first. Visibility is set in every branch
        // because recycled rows keep their old state.
        if (position != 0) {
            if (!upmdateYear.equals(time_year)) {
                holder.list_date_Line.setVisibility(View.VISIBLE);
            } else {
                holder.list_date_Line.setVisibility(View.GONE);
            }
        }else {
            holder.list_date_Line.setVisibility(View.VISIBLE);
        }
        // 获取当前item数据,并绑定到ui相应组件上

        String subtemp = time_year;
        // Cuts after the first '-' and turns each remaining '-' into 月, so "YYYY-MM-DD" becomes
        // "MM月DD" and the view shows "MM月DD日". With an empty date, indexOf gives -1, end is 0, and
        // the view shows just "日".
        int end = subtemp.indexOf("-") + 1;
        subtemp = subtemp.substring(end, subtemp.length());
        subtemp = subtemp.replaceAll("-", "月");
        holder.text_date.setText(subtemp+"日");
        // The status view shows the time without seconds, not a status value.
        holder.text_status.setText(time_day);
        // Status "公开" gives the title the R.color.textcolor resource, and any other value gives
        // black. The cast and equals need a non-null "status" string.
        if (((String) mListData.get(position).get("status"))
                .equals("公开")) {
            holder.text_title.setTextColor(mcontext.getResources().getColor(
                    R.color.textcolor));
        } else {
            holder.text_title.setTextColor(Color.BLACK);
        }
        holder.text_title.setText((String) mListData.get(position).get("title"));
        holder.text_sendPerson
                .setText((String) mListData.get(position).get("interviewroomname"));
        // The senddate view gets the full date part, while text_date holds the shortened header
        // form.
        holder.text_sendDate.setText(time_year);

        // 返回绑定了数据的convertView
        return convertView;
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged, so the headers are recomputed
     * against the new neighbouring rows.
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
        public TextView text_date;
        public Button button;
        public LinearLayout list_date_Line;
    }
}
