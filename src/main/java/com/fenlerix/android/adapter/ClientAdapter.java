/*
 * Binds a list of strings to rows of the clientitem layout for a ListView. getView inflates a row
 * only when no recycled view is passed in. It caches the row's child views in a ViewHolder stored
 * as the view's tag, then sets the name text and picks one of two background drawables by
 * position. The list is held by reference, so getCount and getView always read the caller's
 * current list.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ClientAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> list_client;

    /**
     * Holds whichever holder getView handled last. It is overwritten on every call, so it does not
     * stay tied to any one row.
     */
    public ViewHolder viewholder;

    public ClientAdapter(Context context, List<String> listData) {
        mContext = context;
        list_client = listData;
    }

    @Override
    public int getCount() {
        return list_client.size();
    }

    @Override
    public Object getItem(int position) {
        return list_client.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // A null convertView means there is no recycled row to reuse. Otherwise the tag set below
        // gives back the holder without calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clientitem, null);
            viewholder = new ViewHolder();
            viewholder.text_name = (TextView) convertView
                    .findViewById(R.id.Name);
            viewholder.image_title = (ImageView) convertView
                    .findViewById(R.id.Image_client);
            viewholder.text_status = (TextView) convertView
                    .findViewById(R.id.status);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.text_name.setText(list_client.get(position));
        // Only the row at position 0 gets the R.drawable.sina background; every other row, e.g.
        // position 3, gets R.drawable.qq. Both branches set a drawable because a recycled row
        // keeps its old background.
        if (position == 0) {
            Drawable dr = mContext.getResources()
                    .getDrawable(R.drawable.sina);
            viewholder.image_title.setBackgroundDrawable(dr);

        } else {
            Drawable dr = mContext.getResources()
                    .getDrawable(R.drawable.qq);
            viewholder.image_title.setBackgroundDrawable(dr);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView text_name;
        public TextView text_status;
        public ImageView image_title;
    }
}
