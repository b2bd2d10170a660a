/*
 * Shows subscribable columns as checkbox rows and keeps their checked state both in memory and in
 * SQLite. The constructor builds isSelected with every position false, then marks true each
 * position recorded by the DingyueMessage entries in checksel. getView binds a row's text and
 * checkbox from isSelected. It also sets a click listener that updates the in-memory state and
 * saves or deletes the subscription through SQLiteFactory, keyed by the position as a string.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlerix.android.bean.DingyueMessage;
import com.fenlerix.android.bean.SQLiteFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class SubscribeAdapter extends BaseAdapter {

    private Context mContext;
    private List<DingyueMessage> list_data;

    /**
     * Maps row position to checked state. getView unboxes the entry for each shown position, so
     * each such position needs a non-null entry, which init supplies.
     */
    public HashMap<Integer, Boolean> isSelected;
    

    private SQLiteFactory sql;

    /**
     * Tracks the same state as isSelected. A click sets the entry at the row's position, which
     * exists because getView appends one entry per item before any listener can fire.
     */
    public List<Boolean> mChecked = new ArrayList<Boolean>();

    private ViewHolder viewHolder = null;
    private List<DingyueMessage> checksel;

    public static class ViewHolder {
        public CheckBox checkbos;
        public TextView text_msg;

    }

    public SubscribeAdapter(Context context, List<DingyueMessage> data,
            List<DingyueMessage> checksel) {
        mContext = context;
        list_data = data;
        sql = new SQLiteFactory(mContext);
        this.checksel = checksel;
        init();
    }

    private void init() {
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        for (int i = 0; i < list_data.size(); i++) {
            isSelected.put(i, false);
        }
        // Runs after the all-false pass, so saved subscriptions override the default. A position
        // id outside the list range still adds a map entry, but no row shows it.
        for (int i = 0; i < checksel.size(); i++) {
            isSelected
                    .put(Integer.valueOf(checksel.get(i).GetPositionId()), true);
        }
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
        return list_data.get(position).GetColumns();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (int i = 0; i < list_data.size(); i++) {
            mChecked.add(false);
        }

        final int num = position;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.subscribeadapter, null);
            viewHolder.text_msg = (TextView) convertView
                    .findViewById(R.id.Name);
            viewHolder.checkbos = (CheckBox) convertView
                    .findViewById(R.id.chenckbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind, not only at inflation, because a recycled checkbox
        // must write to the position it now shows; num captures that position.
        viewHolder.checkbos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox ch = (CheckBox) v;
                mChecked.set(num, ch.isChecked());
                isSelected.put(num, ch.isChecked());
                // Checking saves the row's columns text, its position as a string and its guid.
                // Unchecking deletes by that same position string, so a save and its delete refer
                // to the same row only while the list order stays the same.
                if (ch.isChecked()) {
                    sql.SaveDingyueMessage(list_data.get(num).GetColumns(),
                            String.valueOf(num), list_data.get(num)
                                    .GetColumnsGuid());
                } else {
                    sql.DelDingyueMessageByItemId(String.valueOf(num));
                }
            }
        });
        // setChecked does not fire an OnClickListener, so binding a row never writes to the
        // database.
        viewHolder.checkbos.setChecked(isSelected.get(position));
        viewHolder.text_msg.setText(list_data.get(position).GetColumns());
        return convertView;
    }
}
