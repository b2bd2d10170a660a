/*
 * Lists the subscriptions held in the local SQLite store and lets the user open one or add more.
 * Data is loaded in onResume rather than onCreate, so coming back from SubscribeListActivity shows
 * newly added entries. A tap passes the chosen entry's column GUID and column name to
 * DingYueWebView.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlerix.android.adapter.DingYueAdapter;
import com.fenlerix.android.bean.DingyueMessage;
import com.fenlerix.android.bean.SQLiteFactory;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webview.DingYueWebView;

import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MySubscribeActivity extends Activity implements View.OnClickListener{

	private LinearLayout linback;
	private LinearLayout linadd;
	private ListView listview;
	private SQLiteFactory sql;
	
    /**
     * Static and reassigned on every onResume. The item listener reads it by row position, so it
     * must be the same list the adapter was built on.
     */
    public static List<DingyueMessage>list_data;
	private DingYueAdapter adpater;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysubscribeactivity);
		SysExitUtil.AddActivity(this);
		sql=new SQLiteFactory(MySubscribeActivity.this);
		InitView();
	}
	
	/*
	 * 初始化控件
	 */
	private void InitView(){
		linback = (LinearLayout)findViewById(R.id.linback);
		linback.setOnClickListener(this);
		
		linadd = (LinearLayout)findViewById(R.id.linadd);
		linadd.setOnClickListener(this);
		
		listview=(ListView)findViewById(R.id.list_dingyue);
		listview.setOnItemClickListener(onitemclick);
		
	}

	
	/*
	 * 数据库取值并赋值到界面
	 */
	private void InItData(){
		// A new adapter is built on every resume instead of notifying the old one, because
		// list_data itself is reassigned from GetDingYUeMesg.
		list_data=sql.GetDingYUeMesg();
		adpater=new DingYueAdapter(MySubscribeActivity.this, list_data);
		listview.setAdapter(adpater);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		InItData();
	}
	
	/**
	 * Item的监听器
	 */
	private AdapterView.OnItemClickListener onitemclick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
				long arg3) {
			Intent intent=new  Intent(MySubscribeActivity.this,DingYueWebView.class);
			// postion indexes list_data directly, with no header offset.
			intent.putExtra("GUID", list_data.get(postion).GetColumnsGuid());
			intent.putExtra("WEBTITLE", list_data.get(postion).GetColumns());
			startActivity( intent);
		}
		
	};
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.linback:
				SysExitUtil.RemoveActivity(this);
				finish();
				break;
			case R.id.linadd://添加订阅
				Intent intent=new Intent(MySubscribeActivity.this,SubscribeListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
	
}
