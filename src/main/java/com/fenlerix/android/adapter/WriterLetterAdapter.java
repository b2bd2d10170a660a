/*
 * Feeds an ExpandableListView from a list of EmailAddress entries. Each entry is a group: its
 * header text comes from GetParent, and its children are the strings from GetChild. Counts, items
 * and views are all looked up by index into that list, and the ids are just the positions. Rows
 * are inflated from email_parent and email_child only when no recycled view is passed in.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenlerix.android.bean.EmailAddress;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class WriterLetterAdapter extends BaseExpandableListAdapter {

    private Context mconrext;
    private List<EmailAddress> email_address;
    /**
     * Created once from the context in the constructor and used for every row inflation.
     */
    private LayoutInflater inflater;

    public WriterLetterAdapter(Context mconrext, List<EmailAddress> email) {
        this.mconrext = mconrext;
        email_address = email;
        inflater = LayoutInflater.from(this.mconrext);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return email_address.get(groupPosition).GetChild().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return email_address.get(groupPosition).GetChild().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but with attachToRoot false applies the layout params from
            // the XML and leaves attaching the row to the list view.
            convertView = inflater.inflate(R.layout.email_child, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.emial_child);
        textView.setText(email_address.get(groupPosition).GetChild().get(childPosition));
        // The colour is set on every bind, so recycled child rows always show black text.
        textView.setTextColor(Color.BLACK);
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return email_address.get(groupPosition).GetParent();
    }

    @Override
    public int getGroupCount() {
        return email_address.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.email_parent, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.emial_parent);
        textView.setText(email_address.get(groupPosition).GetParent());
        return convertView;
    }

    /**
     * The ids are positions, so an id refers to the same entry only while the list order does not
     * change.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list view's child click listener.
        return true;
    }

}
