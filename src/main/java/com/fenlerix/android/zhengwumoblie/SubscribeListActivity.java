/*
 * Lists the subscribable columns from a string resource, together with those already stored in the
 * local database, and passes both lists to SubscribeAdapter. The activity registers with
 * SysExitUtil on create and unregisters on back and on destroy.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlerix.android.adapter.SubscribeAdapter;
import com.fenlerix.android.bean.DingyueMessage;
import com.fenlerix.android.bean.SQLiteFactory;
import com.fenlerix.android.utils.SysExitUtil;

import java.util.ArrayList;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 添加订阅：列出可订阅的栏目，勾选即存入本地 dingyue 表，取消勾选即删除
 */
public class SubscribeListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribelistactivity);
		SysExitUtil.AddActivity(this);

		LinearLayout linback = (LinearLayout) findViewById(R.id.linback);
		linback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysExitUtil.RemoveActivity(SubscribeListActivity.this);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
			}
		});

		// 栏目：名称|GUID
		List<DingyueMessage> columns = new ArrayList<DingyueMessage>();
		// Each entry is split at its first bar, so "a|b" gives name a and GUID b. Every entry must
		// contain a bar: without one, indexOf returns -1 and substring(0, -1) throws.
		for (String item : getResources().getStringArray(R.array.subscribe_columns)) {
			DingyueMessage column = new DingyueMessage();
			column.SetColumns(item.substring(0, item.indexOf('|')));
			column.SetColumnsGuid(item.substring(item.indexOf('|') + 1));
			columns.add(column);
		}
		// 已订阅的栏目打勾
		List<DingyueMessage> subscribed = new SQLiteFactory(this).GetDingYUeMesg();
		ListView listview = (ListView) findViewById(R.id.list_subscribe);
		listview.setAdapter(new SubscribeAdapter(this, columns, subscribed));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
