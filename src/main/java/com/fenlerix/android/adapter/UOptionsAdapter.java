/*
 * Lists strings in option_item rows and reports taps to a Handler. getView stores each row's
 * position as the text view's tag. The click listener reads the tag back and sends a Message with
 * what 1 and the position under "sel_id", so the handler's owner learns which option was chosen.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class UOptionsAdapter extends BaseAdapter {
	private Context mcontext;
	private List<String> mtype;
	private Handler mhandler;

	public UOptionsAdapter(Context context, List<String> type, Handler handle) {
		mcontext = context;
		mtype = type;
		mhandler = handle;
	}

	@Override
	public int getCount() {
		return mtype.size();
	}

	@Override
	public Object getItem(int position) {
		return mtype.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle mviewhand;
		if (convertView == null) {
			mviewhand = new ViewHandle();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.option_item, null);
			mviewhand.textview = (TextView) convertView
					.findViewById(R.id.text_user);
			convertView.setTag(mviewhand);
		} else {
			mviewhand = (ViewHandle) convertView.getTag();
		}
		// The tag is reset on every bind, so a recycled row reports the position it currently
		// shows, not the one it was inflated for.
		mviewhand.textview.setTag(position);
		mviewhand.textview.setText(mtype.get(position));
		mviewhand.textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The tag is the Integer set above; going through toString and parseInt turns it
				// back into an int.
				int id = Integer.parseInt(v.getTag().toString());
				bundle.putInt("sel_id", id);
				message.setData(bundle);
				message.what = 1;
				mhandler.sendMessage(message);
			}
		});
		return convertView;
	}

	/**
	 * Only swaps the list reference. The ListView is not told, so the caller refreshes it.
	 */
	public void upList(List<String> userData) {
		mtype = userData;
	}

	public class ViewHandle {
		TextView textview;
		Button button_del;
	}
}
