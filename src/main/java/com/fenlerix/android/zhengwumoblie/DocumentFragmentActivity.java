/*
 * Shows a tab strip with one DocumentFragmentWebview fragment per name in the zxgw string array.
 * Each fragment's list type is its tab index. Unlike the news screen it sets no explicit tab
 * width, and it uses a padding of 8. Fragments are loaded after all tabs are added. Back finishes;
 * home also calls SysExitUtil.FinishActivity.
 */
package com.fenlerix.android.zhengwumoblie;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webview.fragment.DocumentFragmentWebview;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class DocumentFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageButton bar_home;
	private LinearLayout linback;
	private TabPageControl mTabPag;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.documentfragmentactivity);
		// 加入 Activity 堆栈中
		SysExitUtil.AddActivity(this);
		InitView();
	}

	private void InitView() {
		linback = (LinearLayout) findViewById(R.id.linback);
		linback.setOnClickListener(this);
		bar_home = (ImageButton) findViewById(R.id.bar_home);
		bar_home.setOnClickListener(this);
		mTabPag = (TabPageControl) findViewById(R.id.mainTabControl);
		String[] tabName = getResources().getStringArray(R.array.zxgw);
		mTabPag.setTabPadding(8);
		mTabPag.setTabItemSelectedResource(R.drawable.daohangbg1);
		for (int i = 0; i < tabName.length; i++) {
			DocumentFragmentWebview chiefFragment = new DocumentFragmentWebview();
			// The tab position is passed as the list type, so the array's order decides which list
			// each tab shows.
			chiefFragment.setListType(i);
			mTabPag.addTabItem(tabName[i], 0, chiefFragment);
		}
		mTabPag.setTabIconPosition(TabPageControl.TabIconPosition.TOP);
		mTabPag.setTabTextFontSize(15);
		mTabPag.setTabPosition(TabPageControl.TabPosition.TOP);
		mTabPag.setTabTextColor(Color.BLUE, Color.RED);
		mTabPag.loadFragments(this, getSupportFragmentManager());
		mTabPag.setTabBackgroundColor(Color.rgb(238, 238, 238));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linback:
			// Removal from the Activity stack happens in onDestroy, which runs after this finish.
			finish();
			break;
		case R.id.bar_home:
			finish();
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
