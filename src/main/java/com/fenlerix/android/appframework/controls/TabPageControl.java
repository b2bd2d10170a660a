/*
 * A vertical LinearLayout that pairs a swipeable page pager with a tab strip. Callers set the
 * appearance through the setters, add pages with addTabItem, and then call loadFragments with a
 * FragmentManager. The first call builds the adapter, pager and indicator once and places the
 * strip above or below the pager. The adapter serves pages from mTabItems, creating missing
 * fragments through the OnFragmentLoading listener and caching them back. A shared page-change
 * listener loads LazyLoad pages, forwards events to the caller's listener and records the selected
 * index in pagerTag.
 */
package com.fenlerix.android.appframework.controls;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenlerix.android.appframework.R;
import com.fenlerix.android.appframework.viewpager.CustomViewPager;
import com.fenlerix.android.appframework.viewpager.IconPagerAdapter;
import com.fenlerix.android.appframework.viewpager.TabPageIndicator;

import java.util.ArrayList;

/**
 * 需要使用support V4包
 *
 */
public class TabPageControl extends LinearLayout {

    private Context mContext;

    CustomViewPager mPager;
    InternalFragmentPageAdapter mAdapter;
    TabPageIndicator mIndicator;

    /**
     * Read only in InternalInit, so a change made after the first loadFragments does not reach the
     * pager.
     */
    boolean mTouchSlidingEnabled = true;

    private int mTabWidth = 0;
    int mTabPadding = -1;
    /**
     * Forwarded to the indicator only when positive, so the default -1 keeps the indicator's own
     * selected look.
     */
    int mTabItemSelectedResource = -1;
    private int[] iconSelectors;
    private String[] titles;

    public Fragment[] mFragments;
    boolean fragmentLoaded = false;

    /**
     * Start tab. At 0 nothing is forwarded, because the pager and the indicator already start on
     * the first page.
     */
    private int mCurrentTabIndex = 0;


    /**
     * Returns the fragment of the last page reported by onPageSelected, or of the start tab if no
     * page change has happened yet.
     */
    public Object GetCurrentFragment(){
        // Returns the fragment stored in the TabItem, either one passed to addTabItem or one
        // cached by getItem, so it is null for a lazily created page the adapter has not built
        // yet.
        return mTabItems.get(pagerTag).fragment;
    }


    public void setTouchSlidingEnabled(boolean enable){
        this.mTouchSlidingEnabled = enable;
    }

    private OnFragmentLoading mFragmentLoading;

    public void setOnFragmentLoadingListener(OnFragmentLoading fl){
        this.mFragmentLoading = fl;
    }

    public void setTitles(String[] ts){
        titles = ts;

        if (mFragments == null)
            mFragments = new Fragment[titles.length];

        if (iconSelectors != null && iconSelectors.length > titles.length)
            mFragments = new Fragment[iconSelectors.length];
    }

    public void setIconSelectors(int[] icons){
        iconSelectors = icons;

        if (mFragments == null)
            mFragments = new Fragment[iconSelectors.length];

        if (titles != null && titles.length > iconSelectors.length)
            mFragments = new Fragment[titles.length];
    }


    private TabPosition mTabPosition;
    public void setTabPosition(TabPosition pos){
        mTabPosition = pos;
    }

    private TabIconPosition iconPosition;
    public void setTabIconPosition(TabIconPosition pos){
        iconPosition = pos;
    }

    public void setTabWidth(int width){
        this.mTabWidth = width;
    }
	/**
	 * Acts only once loadFragments has created the indicator; an earlier call is dropped, not
	 * stored.
	 */
	public void setTabBackground(int resid)    {
		if (mIndicator != null)
			mIndicator.setBackgroundResource(resid);
	}
	public void setTabBackgroundColor(int c){
		if (mIndicator != null)
			mIndicator.setBackgroundColor(c);
	}
    public void setTabPadding(int padding){
        this.mTabPadding = padding;
    }
    public void setTabItemSelectedResource(int selectedResource){
        this.mTabItemSelectedResource = selectedResource;
    }
    public void setCurrentTab(int index){
        this.mCurrentTabIndex = index;
    }

    public TabPageControl(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public TabPageControl(Context context, FragmentManager fm) {
        super(context);
        mContext = context;
    }

    public TabPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TabPageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Every value it reads must be set before the first loadFragments. For example,
     * setTabTextColor called afterwards changes only the fields, not the strip.
     */
    private void InternalInit(Context context, FragmentManager fm){
        setOrientation(LinearLayout.VERTICAL);
        mAdapter = new InternalFragmentPageAdapter(fm);
        mPager = new CustomViewPager(context);
        mPager.setId(R.id.framework_ui_control_tabPageControl_viewPager_id);
        mPager.setAdapter(mAdapter);

        // Only a positive index is applied, since 0 is the pager's first item anyway.
        if (this.mCurrentTabIndex > 0)
            mPager.setCurrentItem(this.mCurrentTabIndex);

        mPager.setTouchSlidingEnabled(mTouchSlidingEnabled);

        mIndicator = new TabPageIndicator(context);

        LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Height 0 with weight 1 gives the pager all the vertical space that the wrap-content
        // indicator leaves.
        LinearLayout.LayoutParams pagerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);


        mIndicator.setTabTextColor(mTextColor, mSelectedTextColor);
        mIndicator.setTabPadding(mTabPadding);
        mIndicator.setTabWidth(mTabWidth);
        // Goes through the setter so the stored flag is applied now that mIndicator exists.
        setTabFillViewPort(mTabFillViewPort);

        // Applied only above 1, so the default 0 keeps the indicator's font size.
        if (this.mTabTextFontSize > 1)
            mIndicator.setFontSize(mTabTextFontSize);

        if (mTabItemSelectedResource > 0)
            mIndicator.setTabItemSelectedResource(mTabItemSelectedResource);

        // Registered on the indicator, which loadFragments later binds to the pager with
        // setViewPager.
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);

        // setTabPosition must be called before loadFragments, because switching on a null enum
        // throws NullPointerException.
        switch (mTabPosition){
            case TOP:
                addView(mIndicator, indicatorParam);
                addView(mPager, pagerParam);
                break;
            case BOTTOM:
                addView(mPager, pagerParam);
                addView(mIndicator, indicatorParam);
                break;
        }
    }

    private ViewPager.OnPageChangeListener  mCustomPageChangeListener;

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener){
        this.mCustomPageChangeListener = pageChangeListener;
    }

    /**
     * onPageSelected loads a LazyLoad page first, then calls the caller's listener, and updates
     * pagerTag last. Inside the caller's onPageSelected, GetCurrentFragment therefore still
     * returns the previous page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Fragment fragment = mTabItems.get(position).fragment;
            if (fragment instanceof LazyLoad){
                ((LazyLoad) fragment).loadData();
            }

            if (mCustomPageChangeListener != null)
                mCustomPageChangeListener.onPageSelected(position);

            pagerTag = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mCustomPageChangeListener != null)
                mCustomPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mCustomPageChangeListener != null)
                mCustomPageChangeListener.onPageScrollStateChanged(state);
        }
    };

    /**
     * Index of the last selected page. Holds the start tab until onPageSelected is first called.
     */
    private int pagerTag;


    /**
     * Reads mTabItems on every call, so the pages follow the list as it stands when the pager
     * asks.
     */
    private class InternalFragmentPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
        public InternalFragmentPageAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment f = mTabItems.get(position).fragment;
            // A missing fragment is asked of the listener and stored in its TabItem, so the
            // listener runs once per page. If the listener returns null, the page stays null and
            // is asked again on the next call.
            if (f == null && mFragmentLoading != null){
                f = mFragmentLoading.getFragment(position);
                mTabItems.get(position).fragment = f;
            }
            return mTabItems.get(position).fragment;
        }

        @Override
        public int getCount() {
            return mTabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabItems.get(position).title;
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on a data change, so added or removed
         * tab items are not served from stale positions.
         */
        @Override
        public int getItemPosition(Object object) { return POSITION_NONE; }

        @Override
        public int getIconResId(int index) {
            return mTabItems.get(index).iconResId;
        }
    }

    public enum TabPosition{
        TOP,BOTTOM
    }

    public enum TabIconPosition {
        TOP,BOTTOM,LEFT,RIGHT
    }

    /**
     * On the first call it builds the views. Later calls keep them and only refresh the indicator,
     * so tab items added or removed afterwards reach the strip through a second call.
     */
    public void loadFragments(Context context, FragmentManager fm){
        if (!fragmentLoaded){
            InternalInit(mContext, fm);

            mIndicator.setTabIconPosition(iconPosition);

            // With a later start tab, the indicator selection and pagerTag are set before the
            // indicator is bound to the pager.
            if (mCurrentTabIndex > 0){
                mIndicator.setSelectedTabIndex(mCurrentTabIndex);
                pagerTag = mCurrentTabIndex;
                mIndicator.setViewPager(mPager);
            } else {
                mIndicator.setViewPager(mPager);
            }
            // The start tab was selected before the listener existed: select it once the pager
            // has laid out its pages, so a lazy page loads its data.
            mPager.post(new Runnable() {
                public void run() {
                    mOnPageChangeListener.onPageSelected(mPager.getCurrentItem());
                }
            });

            fragmentLoaded = true;
        } else {
            // Appearance setters are not reapplied here; only the tab strip refreshes.
            mIndicator.notifyDataSetChanged();
        }
    }

    public TabPageIndicator GetTabPageIndicator(){
        return mIndicator;
    }
    public CustomViewPager GetmPager(){
        return mPager;
    }
    public ViewPager.OnPageChangeListener GetmCustomPageChangeListener(){
        return mCustomPageChangeListener;
    }

    /**
     * Text colours default to black for both states until setTabTextColor is called before
     * loading.
     */
    private int mTextColor = Color.BLACK;
    private int mSelectedTextColor = Color.BLACK;
    private float mTabTextFontSize = 0;

    public void setTabTextColor(int normal, int selected){
        mTextColor = normal;
        mSelectedTextColor = selected;
    }

    public void setTabTextFontSize(float size){
        mTabTextFontSize = size;
    }

    /**
     * Position in this list is the page position used by the adapter, the listener and pagerTag.
     */
    private ArrayList<TabItem> mTabItems = new ArrayList<>();
    public class TabItem{
        public TabItem() {

        }
        private Fragment fragment;
        private String title;
        private int resId;
        private int index;
        private int iconResId;
        private int titleColor = Color.BLACK;
        private int titleSelectedColor = Color.BLACK;
    }

    /**
     * The returned index is the list size before the add. For example, with two tabs present the
     * new one gets 2.
     */
    public int addTabItem(String title, int iconResId, Fragment fragment){
        TabItem tabItem = new TabItem();
        tabItem.title = title;
        tabItem.iconResId = iconResId;
        tabItem.fragment = fragment;
        tabItem.index = mTabItems.size();
        tabItem.resId = 0;

        mTabItems.add(tabItem);
        return tabItem.index;
    }

    /**
     * Removes by list position, so later items move down one place. Call loadFragments again to
     * refresh the strip.
     */
    public void removeTabItem(int index){
        mTabItems.remove(index);
    }
    public int getTabItemCount(){
        return mTabItems.size();
    }

    private boolean mTabFillViewPort = false;

    /**
     * Works before or after loading: the flag is stored and, once the indicator exists, applied to
     * it directly.
     */
    public void setTabFillViewPort(boolean viewPort){
        mTabFillViewPort = viewPort;
        if (mIndicator != null)
            mIndicator.setFillViewport(mTabFillViewPort);
    }
}
