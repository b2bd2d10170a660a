/*
 * Hosts three letter tabs (replies, write a letter, my letters) whose names come from the email
 * string array. It publishes itself as Constants.CONTEXT, and the write-letter fragment as the
 * static writeletter, so the address picker can post a chosen department to that fragment's
 * handler. The opening tab comes from the CurrentItem extra. Moving to the third tab with no
 * stored user_guid opens UserLogin. onDestroy clears writeletter and the shared reply title and
 * department fields.
 */
package com.fenlerix.android.zhengwumoblie;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.fragment.MyLetter;
import com.fenlerix.android.fragment.ReplyLetter;
import com.fenlerix.android.fragment.WriteLetter1;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 政务信函对话界面
 */
public class GovermentEmail extends FragmentActivity implements View.OnClickListener {

	private TabPageControl mTabPag;
	private LinearLayout linback;
	private Button but_home;

	/** 默认显示fragment页面 */
	private String CurrentItem;

	private ReplyLetter replyleffer;
	/**
	 * The address picker tests this for null to decide whether to deliver its selection here; it
	 * is reset to null in onDestroy.
	 */
	public static WriteLetter1 writeletter;
	private MyLetter myletter;
	private String[] tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.govermentemail);
		// 给 Constants 中 CONTEXT 赋值相当于 this
		Constants.CONTEXT = this;
		CurrentItem = getIntent().getStringExtra("CurrentItem");
		tab = this.getResources().getStringArray(R.array.email);
		InitView();
		// 加入 Activity 堆栈中
		SysExitUtil.AddActivity(this);
		/** 获取当前窗口管理器 */
		WindowManager wm = this.getWindowManager();
		/** 获取屏幕的宽度 */
		wm.getDefaultDisplay().getWidth();
		mTabPag.setTabPadding(4);
		mTabPag.setTabFillViewPort(true);
		mTabPag.setTabItemSelectedResource(R.drawable.daohangbg1);
		// Only indexes 0 to 2 create a fragment, so array entries past the third get no tab.
		for (int i = 0; i < tab.length; i++) {
			if (i == 0) {
				replyleffer = new ReplyLetter();
				mTabPag.addTabItem(tab[i], 0, replyleffer);
			} else if (i == 1) {
				writeletter = new WriteLetter1();
				mTabPag.addTabItem(tab[i], 0, writeletter);
			} else if (i == 2) {
				myletter = new MyLetter();
				mTabPag.addTabItem(tab[i], 0, myletter);
			}

		}
		// CurrentItem must be a decimal tab index; Integer.valueOf throws on a missing or
		// non-numeric extra.
		mTabPag.setCurrentTab(Integer.valueOf(CurrentItem));

		mTabPag.setTabIconPosition(TabPageControl.TabIconPosition.TOP);
		mTabPag.setTabTextFontSize(15);
		mTabPag.setTabPosition(TabPageControl.TabPosition.TOP);
		mTabPag.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					// 切换到"我的信件"页时未登录则跳转登录
					if (position == 2) {
						// An empty or null stored user_guid counts as signed out.
						if (SpUtils.getString(GovermentEmail.this,
								"user_guid", "") == null
								|| SpUtils.getString(GovermentEmail.this,
										"user_guid", "").equals("")) {
							Intent intent = new Intent(GovermentEmail.this,
									UserLogin.class);
							// The Mark extra tells UserLogin which screen sent the user.
							intent.putExtra("Mark", "finddeoart");
							startActivity(intent);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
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

	private void InitView() {
		mTabPag = (TabPageControl) findViewById(R.id.mainTabControl);
		linback = (LinearLayout) findViewById(R.id.linback);
		linback.setOnClickListener(this);
		but_home = (Button) findViewById(R.id.bar_home);
		but_home.setOnClickListener(this);
	}

	/** 响应界面上按钮出发事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回上一页面 */
		case R.id.linback:
			finish();
			break;
		case R.id.bar_home:
			SysExitUtil.FinishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference after this screen is destroyed makes the address picker
		// skip delivering to it.
		writeletter = null;
		/** 回复信件内容详情选择信件标题 */
		Constants.TabCurTitle = null;
		/** 回复信件内容详情选择部门ID */
		Constants.TabDeptID = null;
		/** 从 Activity 堆栈中删除 */
		SysExitUtil.RemoveActivity(this);
	}

}
