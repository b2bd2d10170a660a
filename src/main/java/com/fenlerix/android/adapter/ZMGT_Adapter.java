/*
 * Binds a list of ZMGT_Bean items to list rows. Each row shows the bean's two titles and a left
 * image picked from the bean's image name, and inflated rows are reused through a holder stored as
 * the row's tag.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.bean.ZMGT_Bean;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ZMGT_Adapter extends BaseAdapter
{
	/**
	 * Caches the three child views of one inflated row, so a recycled row can be bound again
	 * without calling findViewById.
	 */
	private class ViewHolder
	{
		public TextView text1;
		public TextView text2;
		public ImageView left_image;
	}
	/**
	 * Kept as a field but reassigned on every getView call, so it only ever refers to the row
	 * being bound at that moment.
	 */
	ViewHolder viewHolder = null;
	private Context mContext;
	private List<ZMGT_Bean> data;
	public ZMGT_Adapter(Context context,
			List<ZMGT_Bean> data,ApplicationInfo appInfo) {

		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int postion)
	{
		return data.get(postion);
	}

	@Override
	public long getItemId(int postion)
	{
		// The id is the position itself, so an item's id changes when items before it are added or
		// removed.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent)
	{
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// holder is stored as the tag. When a row is recycled, the else branch reads that tag
		// back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zmgt_adapter, null);

			viewHolder.text1 = (TextView) convertView.findViewById(R.id.title1);
			viewHolder.text2 = (TextView) convertView.findViewById(R.id.title2);
			viewHolder.left_image = (ImageView) convertView.findViewById(R.id.left_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text1.setText(data.get(postion).GetTitle1());
		viewHolder.text2.setText(data.get(postion).GetTitle2());
		// The image name is compared with seven fixed names, and each one selects the drawable of
		// the same name. Other names make no setBackgroundResource call. GetImageName() must not
		// return null, because equals is called on it.
		if (data.get(postion).GetImageName().equals("zmgk_wlwz")) {
			viewHolder.left_image.setBackgroundResource(R.drawable.zmgk_wlwz);
		} else if (data.get(postion).GetImageName().equals("zmgk_zfxx")) {
			viewHolder.left_image.setBackgroundResource(R.drawable.zmgk_zfxx);
		} else if (data.get(postion).GetImageName().equals("zmgk_wsdc")) {
			viewHolder.left_image.setBackgroundResource(R.drawable.zmgk_wsdc);
		} else if (data.get(postion).GetImageName().equals("zmgk_wszj")) {
			viewHolder.left_image.setBackgroundResource(R.drawable.zmgk_wszj);
		} else if (data.get(postion).GetImageName().equals("zmgk_bszn")) {
			viewHolder.left_image.setBackgroundResource(R.drawable.zmgk_bszn);
		}else if (data.get(postion).GetImageName().equals("zmgk_bmcx")) {
			viewHolder.left_image.setBackgroundResource(R.drawable.zmgk_bmcx);
		}else if (data.get(postion).GetImageName().equals("zmgk_smhd")) {
			viewHolder.left_image.setBackgroundResource(R.drawable.zmgk_smhd);
		}
		
		return convertView;

	}

}
