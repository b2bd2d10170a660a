/*
 * Shows a tab strip with one ChiefNewsWebview fragment per name in the zwxw string array. Each
 * fragment gets its tab index as its list type. Tab widths split the screen width evenly. All tab
 * settings and items are in place before loadFragments builds the pages. Back finishes this
 * screen; home finishes it and also calls SysExitUtil.FinishActivity.
 */
package com.fenlerix.android.zhengwumoblie;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webview.fragment.ChiefNewsWebview;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ChiefNewsActivity extends FragmentActivity implements
		View.OnClickListener {
	private TabPageControl mTabPag;
	private ImageButton bar_home;
	private LinearLayout linback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chiefnewsactivity);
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
		String[] tabName = getResources().getStringArray(R.array.zwxw);
		/** 获取当前窗口管理器 */
		WindowManager wm = getWindowManager();
		/** 获取屏幕的宽度 */
		int width = wm.getDefaultDisplay().getWidth();
		mTabPag.setTabPadding(4);
		// Integer division drops the remainder, so 1080 px over 7 tabs gives 154 px each; the
		// array must not be empty, or this divides by zero.
		mTabPag.setTabWidth(width / tabName.length);
		mTabPag.setTabItemSelectedResource(R.drawable.daohangbg1);
		mTabPag.setCurrentTab(0);
		for (int i = 0; i < tabName.length; i++) {
			ChiefNewsWebview chiefFragment = new ChiefNewsWebview();
			// The tab index is the only thing that tells the fragments apart.
			chiefFragment.setListType(i);
			mTabPag.addTabItem(tabName[i], 0, chiefFragment);
		}

		mTabPag.setTabIconPosition(TabPageControl.TabIconPosition.TOP);
		mTabPag.setTabTextFontSize(15);
		mTabPag.setTabPosition(TabPageControl.TabPosition.TOP);
		// Every callback is empty, so page changes trigger no extra work here.
		mTabPag.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mTabPag.setTabTextColor(Color.BLUE, Color.RED);
		mTabPag.loadFragments(this, getSupportFragmentManager());
		mTabPag.setTabBackgroundColor(Color.rgb(238, 238, 238));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linback:
			// Back finishes without RemoveActivity; onDestroy does the removal.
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
		SysExitUtil.RemoveActivity(this);
	}
}
