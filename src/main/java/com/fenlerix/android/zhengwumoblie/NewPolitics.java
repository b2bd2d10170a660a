/*
 * Hosts three child activities as swipeable pages under a row of category buttons. Init builds one
 * button per "title|id" entry of R.array.categories and tags each button with its index.
 * InitViewPager starts WZ_Activity, HG_Activity and QuestionloginActivity through the
 * LocalActivityManager and hands their window views to ListViewPagerAdapter. Button clicks and
 * page swipes both go through ChangeCatetory, so the highlighted button follows the page on
 * screen. Landing on the third page with no saved user GUID opens UserLogin, and the starting page
 * comes from the "CurrentItem" extra.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenlerix.android.bean.Category;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

@SuppressWarnings("deprecation")
public class NewPolitics extends ActivityGroup {
	/**
	 * Tag carried by each category button. Only categoryData and index are set, and index is the
	 * pager page that the button selects.
	 */
	private class ButtonTagObject {
		public HashMap<String, Category> categoryData;
		public ArrayList<HashMap<String, Object>> listData;
		public int index;
	}

	private LinearLayout mCategoryLayout;
	private HorizontalScrollView mCategoryScrollView = null;
	private List<Button> mCategoryButtonArray;
	private ViewPager mViewPager;
	private Button but_home;
	/**
	 * Highlights the pressed button, then moves the pager to the page stored in its tag. When that
	 * changes the page, onPageSelected applies the same highlight again.
	 */
	private View.OnClickListener OnCategoryClickListener = new View.OnClickListener() {

		public void onClick(View v) {
            Button btn = (Button) v;
			ButtonTagObject btnTag = (ButtonTagObject) btn.getTag();
			ChangeCatetory(v);
			mViewPager.setCurrentItem(btnTag.index);
		}
	};
	/**
	 * Page number kept as a string. Integer.valueOf at the end of InitViewPager needs it to hold a
	 * number, for example "2" for the question page.
	 */
	private String viewpager_CurrentItem;

	public void toggleLeft(View v) {
		this.finish();
		SysExitUtil.RemoveActivity(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpolitics);
		// 接收初始化的ITem
		Intent itt = getIntent();
		viewpager_CurrentItem = itt.getStringExtra("CurrentItem");
		// Init must run before InitViewPager, because the adapter and onPageSelected both use
		// mCategoryButtonArray, which Init fills.
		Init();
		InitViewPager();
		SysExitUtil.AddActivity(this);
	}

	private void Init() {
		mCategoryScrollView = (HorizontalScrollView) findViewById(R.id.categorybar_scrollView);
		but_home = (Button) findViewById(R.id.bar_home);
		but_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysExitUtil.FinishActivity();
			}
		});
		String[] categoryArray = getResources().getStringArray(R.array.categories);
		LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		mCategoryLayout = categoryLayout;
		mCategoryButtonArray = new ArrayList<Button>();
		Button btn;
		// 屏幕宽度的像素数
		int wm_width = getWindowManager().getDefaultDisplay().getWidth();
		for (int i = 0; i < categoryArray.length; i++) {

			// The character class splits on a literal '|'. Entries that do not give exactly two
			// parts are skipped, and a non-numeric id throws before the button is made, so such
			// entries get no button.
			String[] temp = categoryArray[i].split("[|]");
			if (temp.length == 2) {
				try {
					int cid = Integer.valueOf(temp[1]);
					String title = temp[0];
					Category type = new Category(cid, title);
					HashMap<String, Category> hashMap = new HashMap<String, Category>();
					hashMap.put("category", type);
					btn = new Button(this);
					btn.setTextColor(Color.rgb(23, 21, 21));
					LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					btn.setText(title);
					ButtonTagObject tag = new ButtonTagObject();
					tag.categoryData = hashMap;
					btn.setOnClickListener(OnCategoryClickListener);
					btn.setBackgroundColor(Color.rgb(238, 238, 238));
					// The first button starts highlighted (red text on daohangbg1) to match page
					// 0, and every later button starts with blue text on grey.
					if (i == 0) {
						btn.setBackgroundResource(R.drawable.daohangbg1);
						btn.setTextColor(Color.RED);
						btn.setWidth(wm_width / categoryArray.length);
						tag.index = i;
						btn.setTag(tag);
						mCategoryButtonArray.add(btn);
					}
					categoryLayout.addView(btn, btnLayout);
					if (i > 0) {
						tag.index = i;
						btn.setTextColor(Color.BLUE);
						btn.setWidth(wm_width / categoryArray.length);
						btn.setTag(tag);
						mCategoryButtonArray.add(btn);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Resets every child of the category layout to blue text on grey, then marks v with red text
	 * and the daohangbg1 background. Every child must be a Button for the cast to succeed.
	 */
	private void ChangeCatetory(View v) {
		for (int i = 0; i < mCategoryLayout.getChildCount(); i++) {
			Button btnCategory = (Button) mCategoryLayout.getChildAt(i);
			btnCategory.setTextColor(Color.BLUE);
			LinearLayout.LayoutParams btnLayout = (LinearLayout.LayoutParams) btnCategory.getLayoutParams();
			btnCategory.setLayoutParams(btnLayout);
			btnCategory.setBackgroundColor(Color.rgb(238, 238, 238));
		}
		Button btnCategory = (Button) v;
		btnCategory.setTextColor(Color.RED);
		btnCategory.setBackgroundResource(R.drawable.daohangbg1);

	}
	//设置ViewPager
	private void InitViewPager() {
		List<View> v = new ArrayList<View>();

		// Each child activity is started under its own id, and only its decor view is kept for the
		// pager. The third page runs QuestionloginActivity under the id "MyQuestionActivity".
		View view0 = this.getLocalActivityManager().startActivity("WZ_Activity", new Intent(this, WZ_Activity.class)).getDecorView();
		View view1 = this.getLocalActivityManager().startActivity("HG_Activity", new Intent(this, HG_Activity.class)).getDecorView();
		View view2 = this.getLocalActivityManager().startActivity("MyQuestionActivity", new Intent(this, QuestionloginActivity.class)).getDecorView();
		v.add(view0);
		v.add(view1);
		v.add(view2);
		ListViewPagerAdapter lvpa = new ListViewPagerAdapter(v, mCategoryButtonArray);
		mViewPager = (ViewPager) findViewById(R.id.listview_pager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page 2 needs a logged-in user. With no saved GUID, UserLogin is started with
				// Mark "finddeoart", and the page switch and highlighting still go ahead.
				if(arg0 == 2){
					if (SpUtils.getString(NewPolitics.this, "user_guid", "") == null || SpUtils.getString(NewPolitics.this, "user_guid", "").equals("")) {
						Intent intent = new Intent(NewPolitics.this, UserLogin.class);
						intent.putExtra("Mark", "finddeoart");
						startActivity(intent);
					}
				}
				Button btn = mCategoryButtonArray.get(arg0);
				ChangeCatetory(btn);

				int scrollLeft = mCategoryScrollView.getScrollX();

				int curX = scrollLeft;

				Rect rBtn = new Rect();

				Rect rScroll = new Rect();

				int btnLeft = btn.getLeft();

				int btnRight = btn.getRight();

				mCategoryScrollView.getChildVisibleRect(btn, rBtn, null);

				mCategoryScrollView.getLocalVisibleRect(rScroll);

				// Scrolls the bar only when the button is partly out of view. With scrollX 0, a
				// bar 720 px wide and a button spanning 700–960, 960 exceeds 720, so the bar
				// scrolls to x 700.
				if (curX > btnLeft || (curX + mCategoryScrollView.getWidth()) < btnRight) {

					mCategoryScrollView.scrollTo(btnLeft, 0);

				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		mViewPager.setAdapter(lvpa);
		//首次加载LISTVIEW
		mViewPager.setCurrentItem(Integer.valueOf(viewpager_CurrentItem));
	}

	/**
	 * Serves a fixed list of prebuilt views. instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject compares the two by identity.
	 */
	public class ListViewPagerAdapter extends PagerAdapter {
		public List<View> mListViewArray;
		private List<Button> mCategoryButtonArray;

		public ListViewPagerAdapter(List<View> listViewArray, List<Button> categoryButtonArray) {

			mListViewArray = listViewArray;
			mCategoryButtonArray = categoryButtonArray;
		}

		@Override
		public int getCount() {
			return mListViewArray.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView(mListViewArray.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View lv = mListViewArray.get(position);
			try {
				// A view can have only one parent, so a view still attached elsewhere is detached
				// before being added at index 0.
				if (lv.getParent() == null){
					container.addView(lv);
				}else{
					
					((ViewGroup) lv.getParent()).removeView(lv);
					container.addView(lv, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lv;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared tab title and department id in Constants when this screen is
		// destroyed.
		Constants.TabCurTitle = null;
		Constants.TabDeptID = null;
		SysExitUtil.RemoveActivity(this);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		/**
		 * Inflates R.layout.fragment_main without attaching it, leaving the container to attach
		 * the returned view.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}
	}
}
