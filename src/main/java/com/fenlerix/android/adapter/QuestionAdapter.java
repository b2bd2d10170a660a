/*
 * Shows question-and-reply entries, one map per row of the questionadapter layout. Each row shows
 * the asker's "nickname" with "submittime" and the question's "content". A reply block of a
 * divider image and two texts appears only when "responser" is non-empty. Rows are recycled
 * through a ViewHolder kept in the tag, so the reply block's visibility is set in both branches.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class QuestionAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, Object>> mListData;

    public QuestionAdapter(Context context,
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
                    R.layout.questionadapter, null);

            holder.text_Host_Time = (TextView) convertView
                    .findViewById(R.id.host_time);
            holder.text_responsecontent = (TextView) convertView
                    .findViewById(R.id.responsecontent);
            holder.text_Content = (TextView) convertView
                    .findViewById(R.id.content);
            holder.image_lin = (ImageView) convertView.findViewById(R.id.lin);
            holder.text_recvpeople_time = (TextView) convertView
                    .findViewById(R.id.recv_peopple_time);
            holder.text_recvmessage = (TextView) convertView
                    .findViewById(R.id.recv_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Joins name and time with " : ", so nickname "a" and submittime "t" give "a : t".
        holder.text_Host_Time.setText((String) mListData.get(position).get("nickname")
                + " : "
                + (String) mListData.get(position).get("submittime"));
        holder.text_responsecontent.setText((String) mListData.get(position)
                .get("content"));
        // Tests the string form of "responser", so that key must be present with a non-null value.
        // An empty string counts as no reply.
        if (!mListData.get(position).get("responser").toString()
                .equals("")) {
            holder.image_lin.setVisibility(View.VISIBLE);
            holder.text_recvpeople_time.setVisibility(View.VISIBLE);
            holder.text_recvmessage.setVisibility(View.VISIBLE);
            holder.text_recvmessage.setText((String) mListData.get(position)
                    .get("responsecontent"));

            // The reply header is the responder and the response time joined by " : ", the same
            // format as the question header.
            holder.text_recvpeople_time.setText((String) mListData.get(position)
                    .get("responser")
                    + " : "
                    + (String) mListData.get(position).get("responsetime"));
        }else {
            // Hiding the three reply views is needed for recycled rows, which would otherwise
            // still show the reply of the row they last held.
            holder.image_lin.setVisibility(View.GONE);
            holder.text_recvpeople_time.setVisibility(View.GONE);
            holder.text_recvmessage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView text_Host_Time;
        public TextView text_responsecontent;
        public TextView text_Content;
        public TextView text_recvpeople_time;
        public ImageView image_lin;
        public TextView text_recvmessage;
    }
}
