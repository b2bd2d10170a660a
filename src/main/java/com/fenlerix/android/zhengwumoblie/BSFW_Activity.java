/*
 * Lists the service entries from the bsfw string array and opens the first two of them in an
 * in-app web view. Each array entry holds an image name and two titles separated by "|", which
 * become one ZMGT_Bean for the adapter. The bar title comes from the launching intent's WEBTITLE
 * extra. Both bar buttons reset Constants.D_Goverment to 0; back finishes only this screen, while
 * home calls SysExitUtil.FinishActivity.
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
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webview.MyWebView;

import java.util.ArrayList;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class BSFW_Activity extends Activity implements View.OnClickListener {
	private LinearLayout lin_back;
	private LinearLayout lin_home;
	private ListView listView;
	/** 标题 */
	private String title;
	private TextView texte_title;
	private List<ZMGT_Bean> list_zmgt;
	private ZMGT_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zmgt_activity);
		// 加入 Activity 堆栈中
		SysExitUtil.AddActivity(this);
		/** 获取办事服务列表数组 */
		String[] date = getResources().getStringArray(R.array.bsfw);
		list_zmgt = new ArrayList<ZMGT_Bean>();
		for (int i = 0; i < date.length; i++) {
			// The bar is wrapped in a character class because a bare | means alternation in a
			// regex, so "a|b|c" splits into three parts; every entry needs at least three parts,
			// or temp[2] throws.
			String[] temp = date[i].split("[|]");
			ZMGT_Bean zBean = new ZMGT_Bean();
			zBean.SetImageName(temp[0]);
			zBean.SetTitle1(temp[1]);
			zBean.SetTitle2(temp[2]);
			list_zmgt.add(zBean);
		}
		// A missing extra leaves the title null.
		title = getIntent().getStringExtra("WEBTITLE");
		InitView();
	}

	private void InitView() {
		lin_back = (LinearLayout) findViewById(R.id.linback);
		lin_back.setOnClickListener(this);
		lin_home = (LinearLayout) findViewById(R.id.lin_home);
		lin_home.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ZMGT_Adapter(this, list_zmgt, getApplicationInfo());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemListener);
		texte_title = (TextView) findViewById(R.id.bar_title);
		texte_title.setText(title);
	}

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Positions follow the order of the bsfw array: 0 opens the service guide, 1 the
			// convenience query, and any later row does nothing.
			switch (position) {
			/** 办事指南 */
			case 0:
				Intent intent1 = new Intent(BSFW_Activity.this, MyWebView.class);
				intent1.putExtra("WEBURL",
						"http://service.city-portal.example/bsfw/mobile/notitle/index.htm");
				intent1.putExtra("WEBTITLE", "办事指南");
				startActivity(intent1);
				break;
			/** 便民查询 */
			case 1:
				Intent intent2 = new Intent(BSFW_Activity.this, MyWebView.class);
				intent2.putExtra("WEBURL",
						"http://m.city-portal.example/n172/n191855/wxindex.html");
				intent2.putExtra("WEBTITLE", "便民查询");
				startActivity(intent2);
				break;
			default:
				break;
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
			// Home does not call finish here; closing is left to SysExitUtil.FinishActivity.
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
