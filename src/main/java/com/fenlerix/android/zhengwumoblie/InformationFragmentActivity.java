/*
 * Hosts a tabbed pager of fragments whose tab titles come from the information string array.
 * onCreate gives each tab an equal share of the screen width and builds one InformationFragment
 * per tab with a list type numbered from 1, except the fifth tab, which holds a SortFragment. It
 * then loads all fragments through the support fragment manager. The back bar finishes only this
 * screen, while the home button calls SysExitUtil.FinishActivity; the activity registers with
 * SysExitUtil on create and removes itself on destroy.
 */
package com.fenlerix.android.zhengwumoblie;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webview.fragment.InformationFragment;
import com.fenlerix.android.webview.fragment.SortFragment;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 便民信息Fragment界面
 * 
 * 
 */
public class InformationFragmentActivity extends FragmentActivity {
	
	private TabPageControl mTabPag;
	private String[] tab;
	private InformationFragment informationFragment;
	private SortFragment myletter;
	
	private Button but_home;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static InformationFragmentActivity information;
	public LinearLayout lin_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_fragmentactivity);
		
		SysExitUtil.AddActivity(this);
		information=this;
		tab = getResources().getStringArray(R.array.information);
		mTabPag = (TabPageControl) findViewById(R.id.mainTabControl);
		
		WindowManager wm = this.getWindowManager();
		
		int width = wm.getDefaultDisplay().getWidth();
		mTabPag.setTabPadding(4);
		// Integer division: on a 720-pixel screen with 7 tabs each tab is 102 wide and the 6
		// leftover pixels are dropped.
		mTabPag.setTabWidth(width / tab.length);
		mTabPag.setTabItemSelectedResource(R.drawable.daohangbg1);
		
		int CurrentItem=Constants.GovermentCurrentItem;
		
		// The starting tab comes from the shared Constants.GovermentCurrentItem value and is set
		// before any tab is added.
		mTabPag.setCurrentTab(CurrentItem);
		
		for (int i = 0; i < tab.length; i++) {
			if(i!=4)
			{
				// Each pass creates its own fragment; the field keeps only the last one created.
				informationFragment = new InformationFragment();
				informationFragment.setListType(i+1); 			// 设置各Fragment下相应ListView的样式
				mTabPag.addTabItem(tab[i], 0, informationFragment);
			}else
			{
				myletter = new SortFragment();					// 第5个标签使用SortFragment
				mTabPag.addTabItem(tab[i], 0, myletter);
			}
		}
		
		mTabPag.setTabIconPosition(TabPageControl.TabIconPosition.TOP);
		mTabPag.setTabTextFontSize(15f);
		mTabPag.setTabPosition(TabPageControl.TabPosition.TOP);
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
		
		//加载所有碎片数据
		mTabPag.loadFragments(this, this.getSupportFragmentManager());
		mTabPag.setTabBackgroundColor(Color.rgb(238, 238, 238));
		
		InitView();
	}
	
	private void InitView()
	{
		lin_back=(LinearLayout)findViewById(R.id.linback);
		lin_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				SysExitUtil.RemoveActivity(InformationFragmentActivity.this);
				InformationFragmentActivity.this.finish();
			}
		});
		but_home=(Button) findViewById(R.id.bar_home);
		but_home.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				SysExitUtil.FinishActivity();
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
	
}
