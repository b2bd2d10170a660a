/*
 * Builds a drop-down menu in a PopupWindow. Each addAction call inflates a text row with the
 * item's drawable on its left and appends it to the popup's layout, and show places the window
 * below an anchor. A tap on a row reports the item and its insertion index to the listener, then
 * closes the popup. The listener field is read at tap time, so it may be set before or after items
 * are added.
 */
package com.fenlerix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 标题栏弹出菜单：一列 ActionItem（图标 + 文字），显示在锚点控件下方。
 * 点中一项时回调监听器并关闭窗口。
 */
public class TitlePopup extends PopupWindow {

	/** 菜单项点击回调 */
	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private final LayoutInflater inflater;
	private final LinearLayout itemsLayout;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener itemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.title_popup, null);
		itemsLayout = (LinearLayout) content.findViewById(R.id.popup_items);
		setContentView(content);
		setWidth(width);
		setHeight(height);
		// 点窗口外部或返回键时关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow relies on a background drawable to handle outside touches and back-key
		// dismissal, so a transparent one is set rather than none.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		itemOnClickListener = listener;
	}

	/** 添加一个菜单项，位置即添加的顺序 */
	public void addAction(final ActionItem action) {
		// Taken before the add, so the first item gets 0, the second 1 and so on; the click
		// handler below captures it.
		final int position = actionItems.size();
		actionItems.add(action);
		TextView row = (TextView) inflater.inflate(R.layout.title_popup_item, itemsLayout, false);
		row.setText(action.mTitle);
		row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(action, position);
				}
				dismiss();
			}
		});
		itemsLayout.addView(row);
	}

	/** 显示在 anchor 下方 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
