/*
 * Shows the citizen-communication menu and opens the screen behind a tapped row. onCreate turns
 * each zmgt array entry, split on '|', into a bean holding an image name and two titles, hands the
 * list to ZMGT_Adapter and takes the bar title from the WEBTITLE extra. Back and home both reset
 * Constants.D_Goverment to 0. Back closes only this activity, while home calls
 * SysExitUtil.FinishActivity.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.adapter.ZMGT_Adapter;
import com.fenlerix.android.bean.ZMGT_Bean;
import com.fenlerix.android.cordova.webview.ZhengJiCordovaActivity;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SysExitUtil;

import java.util.ArrayList;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 政民沟通：列表来自 zmgt 数组（图标|标题|说明），与办事服务共用布局和 ZMGT_Adapter。
 */
public class ZMGT_Activity extends Activity implements View.OnClickListener {
	private List<ZMGT_Bean> list_zmgt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zmgt_activity);
		// 加入 Activity 堆栈中
		SysExitUtil.AddActivity(this);
		/** 获取政民沟通列表数组 */
		String[] date = getResources().getStringArray(R.array.zmgt);
		list_zmgt = new ArrayList<ZMGT_Bean>();
		for (int i = 0; i < date.length; i++) {
			// split takes a regex, so '|' is bracketed to match it literally. Each entry needs at
			// least three fields, or temp[2] throws ArrayIndexOutOfBoundsException.
			String[] temp = date[i].split("[|]");
			ZMGT_Bean zBean = new ZMGT_Bean();
			zBean.SetImageName(temp[0]);
			zBean.SetTitle1(temp[1]);
			zBean.SetTitle2(temp[2]);
			list_zmgt.add(zBean);
		}
		findViewById(R.id.linback).setOnClickListener(this);
		findViewById(R.id.lin_home).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ZMGT_Adapter(this, list_zmgt, getApplicationInfo()));
		listView.setOnItemClickListener(onItemListener);
		((TextView) findViewById(R.id.bar_title)).setText(getIntent().getStringExtra("WEBTITLE"));
	}

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 位置对应 zmgt 数组的顺序；网上调查、市民互动没有对应的界面
			Intent intent = null;
			// Only positions 0, 1 and 3 build an intent. NewPolitics and GovermentEmail get
			// CurrentItem as the string "0", not as an int.
			switch (position) {
			/** 网络问政 */
			case 0:
				intent = new Intent(ZMGT_Activity.this, NewPolitics.class);
				intent.putExtra("CurrentItem", "0");
				break;
			/** 政府信箱 */
			case 1:
				intent = new Intent(ZMGT_Activity.this, GovermentEmail.class);
				intent.putExtra("CurrentItem", "0");
				break;
			/** 网上征集 */
			case 3:
				intent = new Intent(ZMGT_Activity.this, ZhengJiCordovaActivity.class);
				break;
			default:
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linback:
			Constants.D_Goverment = 0;
			/** 从 Activity 堆栈中删除 */
			SysExitUtil.RemoveActivity(this);
			finish();
			break;
		case R.id.lin_home:
			Constants.D_Goverment = 0;
			// Home resets the same flag but leaves closing this activity to
			// SysExitUtil.FinishActivity instead of calling finish itself.
			SysExitUtil.FinishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 从 Activity 堆栈中删除 */
		SysExitUtil.RemoveActivity(this);
	}

}
