/*
 * A pull-to-refresh list view that fills itself from a SOAP web service. The caller supplies a
 * WebServiceInteractionListener, which describes each call in prepareWebServiceMethod, turns the
 * reply into list items in afterInvokeWebService and renders rows in renderListViewItem.
 * initLoadData must be called after that listener is set, because it wires one internal handler to
 * pull-down, bottom and item click and starts the first refresh. Later loads go through the same
 * handler. Replies are added to the shared mListData, which the internal adapter reads, and then
 * the header or footer is marked complete.
 */
package com.fenlerix.android.appframework.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ListViewControl extends PullToLoadDataListView{

	/**
	 * Set on every load and passed to renderListViewItem, so all rows, including those added by
	 * earlier requests, are rendered with the most recent request code.
	 */
	private int currentRequestCode;
	public enum ListViewControlOperation
	{
		REFRESH(1),
		LOADMORE(2);
		private ListViewControlOperation(int value)
		{
			this.val = value;
		}
		private final int val;
		public int getValue()
		{
			return this.val;
		}
		/**
		 * Maps 1 to REFRESH and 2 to LOADMORE, and returns null for any other value. It overloads
		 * the compiler-generated valueOf(String).
		 */
		public static ListViewControlOperation valueOf(int value)
		{
			ListViewControlOperation operation=null;
			switch(value)
			{
			case 1:
				operation= REFRESH;
				break;
			case 2:
				operation= LOADMORE;
				break;
			}
			return operation;
		}		
	}
	/**
	 * One instance serves as the pull-down, bottom and item-click listener, and all three work on
	 * the enclosing view's fields.
	 */
	private class InternalListViewOperationListener implements OnDropDownListener, OnClickListener, OnItemClickListener{
		public void onDropDown() {
			// A pull-down clears the local items and reloads with request code 1. It shows no
			// dialog but notifies the adapter once the reply arrives.
			ServerLoadData(true, false, true, false, ListViewControlOperation.REFRESH.getValue(), null);
		}

		public void onClick(View v) {
			// A bottom click keeps the current items and appends the reply with request code 2.
			ServerLoadData(false, false, true, false, ListViewControlOperation.LOADMORE.getValue(), null);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When a custom listener is set, it replaces the default navigation completely.
			if (mItemClickListener!=null)
			{
				mItemClickListener.onItemClick(parent, view, position, id);
			}
			else
			{
				// Requires mClickItemTargetActivity to be set. The item is read at position - 1,
				// so list position 1 maps to mListData index 0. In result mode the list position
				// becomes the request code, and mContext must be an Activity for the cast to
				// succeed.
				Intent intent = new Intent(mContext,mClickItemTargetActivity);
				Serializable clickItem = mListData.get(position - 1);
				intent.putExtra(ListViewControl_IntentTransferDataName, clickItem);
				if (mBackFromTargetForResult)
				{
					((Activity) mContext).startActivityForResult(intent, position);
				}
				else
					mContext.startActivity(intent);
			}
		}
		/**
		 * Flags choose whether to clear the list before adding, show a progress dialog, notify the
		 * adapter and force setAdapter. requestCode and param go into the description that the
		 * listener completes with the url, method name and parameters.
		 */
		private void ServerLoadData(boolean clearLocal, boolean showLoading, boolean notifyChange, boolean setAdapter, int requestCode, Object param)
		{					
			if (showLoading)
				ProgressDialogUtils.showProgressDialog(mContext, mLoadingString);

			boolean fClearLocal = clearLocal;
			boolean showLoad = showLoading;
			boolean notify = notifyChange;
			boolean setAda = setAdapter;
			int fRequestCode = requestCode;
			
			WebServiceInvokeDescription wsiw = new WebServiceInvokeDescription();
			wsiw.requestCode = fRequestCode;
			wsiw.param = param;
			// Updated before the listener prepares the call, so currentRequestCode already holds
			// the new code while the request is in flight.
			currentRequestCode = fRequestCode;
			mWebServiceInteractionListener.prepareWebServiceMethod(wsiw);
			final String methodName = wsiw.methodName;
			WebServiceHelper.callWebService(wsiw.namespace, wsiw.url, methodName, wsiw.parameters
					,new WebServiceHelper.WebServiceCallBack()
					{
						public void callBack(SoapObject result) 
						{
							if (result!=null)
							{					
								// The JSON text is read from the property named after the method
								// plus "Result". For example, a method "GetList" is read from
								// "GetListResult".
								String jsonResult = result.getProperty(methodName + "Result").toString();		
								ShowServerData(result, jsonResult, fClearLocal, setAda, notify, fRequestCode);
							}
							else
							{
								// On a null result the list is left unchanged; the pull or footer
								// state is completed and the dialog is dismissed.
								Toast.makeText(mContext, "获取数据失败！", Toast.LENGTH_SHORT).show();
								if (fRequestCode==ListViewControlOperation.REFRESH.getValue())
									onDropDownComplete();
								else
									onBottomComplete();
							}
							// Runs on both the success and the failure path, so a dialog shown for
							// this load is always dismissed once the callback runs.
							if (showLoad)
								ProgressDialogUtils.dismissProgressDialog();
						}				
					});
		}
		
		/**
		 * Any exception thrown by these steps is caught and printed, and the steps after the one
		 * that threw do not run.
		 */
		private void ShowServerData(final SoapObject soapResult,final String result,final boolean clearLocal,
				final boolean setAdapter,final boolean notifyChange,final int requestCode)
		{			
			try {				
				// Clearing happens before the reply is parsed, so on a refresh whose listener
				// returns null the list ends up empty.
				if (clearLocal)
					mListData.clear();

				List<Serializable> resultList = mWebServiceInteractionListener.afterInvokeWebService(soapResult, result,requestCode);
				if (resultList!=null)
					mListData.addAll(resultList);
				
				// Created lazily on the first reply, so the adapter exists before setAdapter or
				// notifyDataSetChanged; it is attached on the first reply even if the first load failed.
				if (mListViewAdapter==null)
					mListViewAdapter = new InternalListItemAdapter(mContext);
				
				// The adapter is attached when the caller asks for it, as initLoadData does, or
				// whenever the view has no adapter yet.
				if (setAdapter || getAdapter()==null)
				{
					setAdapter(mListViewAdapter);
				}				
				if (notifyChange)
					mListViewAdapter.notifyDataSetChanged();
				
				// A refresh completes the header and stamps the time. For example 9:05 on 3 March
				// shows as "3-3 9:05": minutes are zero-padded and Time.month is zero-based,
				// hence the +1.
				if (requestCode==ListViewControlOperation.REFRESH.getValue())
				{
					onDropDownComplete("加载完成！");			
					Time now = new Time();
					now.setToNow();		
					setHeaderSecondText("最后更新于 " + (now.month + 1) + "-" + now.monthDay + " " + now.hour + ":" + (now.minute < 10 ? "0" : "") + now.minute);							
					// After a refresh, the footer is also completed when the base view reports
					// that there is no more data.
					if (!isHasMore())
						onBottomComplete();
				}
				else
					onBottomComplete();				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	private class InternalListItemAdapter extends BaseAdapter
	{
		private Context mContext;
		public InternalListItemAdapter(Context mContext) {
			this.mContext = mContext;
		}
		public int getCount() {
			return mListData.size();
		}
		public Object getItem(int position) {
			return mListData.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view;
			// EmptyData items render as a blank view that fills its parent, and the listener is
			// not called for them.
			if (mListData.get(position) instanceof EmptyData)
			{
				view = new EmptyView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(lp);
			}
			else
			{
				// Every other row is delegated to the caller, with the shared item list and the
				// latest request code.
				view = mWebServiceInteractionListener.renderListViewItem(mListData, position, convertView, parent, currentRequestCode);
			}
			return view;
		}
	
	}
	private class EmptyView extends View
	{
		public EmptyView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public EmptyView(Context context) {
			super(context);
		}
	}
	private class EmptyData implements Serializable
	{

	}
	
	/**
	 * ServerLoadData fills in requestCode and param. The listener is expected to set url,
	 * methodName and parameters, and namespace starts with a fixed default.
	 */
	public class WebServiceInvokeDescription
	{
		public int requestCode;
		public Object param;
		public String namespace = "http://tempuri.org/";
		public String url;	
		public String methodName;
		public HashMap<String, String> parameters = new HashMap<String, String>();		
	}
	
	/**
	 * Contract the caller implements: build each call, map the SOAP reply and its JSON string to
	 * items, and render one row.
	 */
	public interface WebServiceInteractionListener
	{
		View renderListViewItem(List<Serializable> mData, int position, View convertView, ViewGroup parent, int requestCode);
		void prepareWebServiceMethod(WebServiceInvokeDescription wsiw);
		List<Serializable> afterInvokeWebService(SoapObject soapResult,String json,int requestCode);
	}
	
	/**
	 * Intent extra key under which the clicked Serializable item is passed to the target activity.
	 */
	public final static String ListViewControl_IntentTransferDataName = "listViewClickItemData";
	
	private Context mContext;
	public ListViewControl(Context context) {	
		super(context);
		mContext = context;
		mListData = new ArrayList<Serializable>();
	}

	/**
	 * Each constructor creates an empty item list. The variants that take useDefaultSettings apply
	 * setDefaultSetting when it is true.
	 */
	public ListViewControl(Context context, boolean useDefaultSettings) {
		super(context);
		mContext = context;	
		mUseDefaultSettings = useDefaultSettings;
		mListData = new ArrayList<Serializable>();
		if (useDefaultSettings)
			setDefaultSetting();
	}

	public ListViewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mListData = new ArrayList<Serializable>();
	}

	public ListViewControl(Context context, AttributeSet attrs, boolean useDefaultSettings) {
		super(context, attrs);
		mContext = context;
		mUseDefaultSettings = useDefaultSettings;
		mListData = new ArrayList<Serializable>();
		if (useDefaultSettings)
			setDefaultSetting();
	}
	
	public ListViewControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
		mListData = new ArrayList<Serializable>();
	}
	public ListViewControl(Context context, AttributeSet attrs, int defStyle,boolean useDefaultSettings) {
		super(context, attrs,defStyle);
		mContext = context;
		mUseDefaultSettings = useDefaultSettings;
		mListData = new ArrayList<Serializable>();
		if (useDefaultSettings)
			setDefaultSetting();
	}

	private String mLoadingString = "正在获取数据...";
	private boolean mUseDefaultSettings;
	private List<Serializable> mListData;
	private OnItemClickListener mItemClickListener;
	private Class<?> mClickItemTargetActivity;
	private boolean mBackFromTargetForResult = false;
	private InternalListItemAdapter mListViewAdapter;	
	private InternalListViewOperationListener mOperationListener;
	private WebServiceInteractionListener mWebServiceInteractionListener;
	
	public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}	
	public Class<?> getClickItemTargetActivity() {
		return mClickItemTargetActivity;
	}
	public void setClickItemTargetActivity(Class<?> clickItemTargetActivity) {
		this.mClickItemTargetActivity = clickItemTargetActivity;
	}	
	public boolean getBackFromTargetForResult() {
		return mBackFromTargetForResult;
	}
	public void setBackFromTargetForResult(boolean backFromTargetForResult) {
		this.mBackFromTargetForResult = backFromTargetForResult;
	}

	/**
	 * Turns on faded scrollbars, auto-load at the bottom and both pull styles, and sets the header
	 * and footer texts.
	 */
	public void setDefaultSetting()
	{
		setScrollbarFadingEnabled(true);
		setAutoLoadOnBottom(true);
		setDropDownStyle(true);
        setOnBottomStyle(true);
        setHeaderDefaultText("下拉刷新");
        setHeaderLoadingText("正在刷新...");
        setHeaderPullText("下拉刷新");
        setHeaderReleaseText("释放刷新");
        setFooterDefaultText("加载更多数据");
        setFooterLoadingText("正在加载更多数据...");
        setFooterNoMoreText("没有更多数据了");
	}
	
	/**
	 * The first load clears the list, shows the dialog and attaches the adapter instead of
	 * notifying it, since setAdapter already makes the list read the data.
	 */
	public void initLoadData()
	{		
		InternalListViewOperationListener listViewOperationListener = new InternalListViewOperationListener();
		setOnDropDownListener(listViewOperationListener);
		setOnBottomListener(listViewOperationListener);
		super.setOnItemClickListener(listViewOperationListener);
		mOperationListener = listViewOperationListener;
		mOperationListener.ServerLoadData(true, true, false, true, ListViewControlOperation.REFRESH.getValue(), null);
	}
		
	/**
	 * Only usable after initLoadData, which creates mOperationListener. It shows the dialog,
	 * notifies the adapter and passes paramObject through to the call description.
	 */
	public void loadServerData(boolean clearLocalData, int requestCode, Object paramObject)
	{
		currentRequestCode = requestCode;
		mOperationListener.ServerLoadData(clearLocalData, true, true, false, requestCode, paramObject);
	}
	
	public String getLoadingString() {
		return mLoadingString;
	}
	public void setLoadingString(String mLoadingString) {
		this.mLoadingString = mLoadingString;
	}

	public WebServiceInteractionListener getWebServiceInteractionListener() {
		return mWebServiceInteractionListener;
	}
	public void setWebServiceInteractionListener(
			WebServiceInteractionListener mWebServiceInteractionListener) {
		this.mWebServiceInteractionListener = mWebServiceInteractionListener;
	}
	
	/**
	 * Returns the list the adapter reads, so changes made through it show up at the next adapter
	 * refresh.
	 */
	public List<Serializable> getListData()
	{
		return mListData;
	}
	
}
