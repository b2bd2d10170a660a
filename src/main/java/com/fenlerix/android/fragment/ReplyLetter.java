/*
 * Fragment showing a paged list of letters fetched from a SOAP web service, with a search box and
 * a pull-to-refresh, load-more list. Each request goes to one of two service operations: a
 * department-filtered one when Constants.TabDeptID is non-empty (sending Constants.TabCurTitle as
 * departName), otherwise an unfiltered one. Every request sends msg_page, a fixed page size of 15
 * and the current search key. The XML string in the reply is parsed into HashMaps appended to
 * mListData, which backs the adapter. Callers must set msg_page before a request, because the
 * parser compares msg_page*15 with the list size to decide whether more pages exist.
 */
package com.fenlerix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.fenlerix.android.adapter.ReplyLetterAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.bean.CharacterParser;
import com.fenlerix.android.bean.ClearEditText;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.zhengwumoblie.EmailMessageActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ReplyLetter extends Fragment {
	private PullToLoadDataListView pullloadlist;// 下拉加载的列表控件listview对象
	private ReplyLetterAdapter mListAdapter;//自定义适配器
	private ArrayList<HashMap<String,Object>> mListData;//ArrayList嵌套HashMap的形式存放数据：便于适配器处理数据加载
	/**
	 * Starts at 1. Refresh and search reset it to 1, and load-more increments it. It is multiplied
	 * by 15 in the has-more check.
	 */
	private int msg_page;//消息页码数，用于多页加载动态显示数据
	
	private ClearEditText edit_osition;//搜索框
	private String sreachByKey = "";//当前搜索关键字
	private CharacterParser characterParser;//汉字转换为拼音类
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.replyletter,
				container, false);
		// Reset to the first page every time the view is created, so a recreated view starts from
		// page 1 again.
		msg_page = 1;
		//初始化组件，加载数据
		View view = this.InitView(rootView);
		if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
			// Flags in order: clear the list, show the progress dialog, skip notify, build a fresh
			// adapter, and finish the drop-down with a timestamp.
			this.GetAllQAListByDepartGuid(true,true,false,true,true);
		}else{
			this.ServerLoadData(true,true,false,true,true);
		}
		return view;
	}
	
	private View InitView(View view){
		mListData = new ArrayList<HashMap<String,Object>>();
		characterParser = CharacterParser.getInstance();
		edit_osition = (ClearEditText) view.findViewById(R.id.letter_filter_edit);
		pullloadlist = (PullToLoadDataListView)view.findViewById(R.id.replyletter_list);
		
		// One listener instance serves as the bottom (load-more) handler through its onClick, as
		// the row click handler, and as the drop-down refresh handler.
		final ListViewOperationListener listListener = new ListViewOperationListener();
		pullloadlist.setOnBottomListener(listListener);
		pullloadlist.setOnItemClickListener(listListener);
		pullloadlist.setOnDropDownListener(listListener);
		
		//注册edittext监听事件
		edit_osition.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The key is updated on every keystroke, but only an emptied box triggers a
				// request here; non-empty keys wait for Enter.
				ReplyLetter.this.sreachByKey = s.toString();//每次输入更新关键词
				if(sreachByKey.equals("")){//当清空编辑框后，需要重新加载默认的内容
					ReplyLetter.this.msg_page = 1;
					if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
						// clearLocal true and refresh false: page 1 replaces the list without
						// finishing a drop-down.
						ReplyLetter.this.SreachListByDepartGuid(true, false);
					}else{
						ReplyLetter.this.GetServerData(true, false);
					}
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//搜索框回车键监听事件
		edit_osition.setOnKeyListener(new View.OnKeyListener() {		
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter starts a search from page 1 with the current key, replacing the list.
				if(keyCode ==  KeyEvent.KEYCODE_ENTER){
					//恢复搜索框的页码数为1
					ReplyLetter.this.msg_page = 1;
					//搜索时关闭软键盘
					((InputMethodManager)ReplyLetter.this.getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							ReplyLetter.this.getActivity().getCurrentFocus().getWindowToken(), 
							InputMethodManager.HIDE_NOT_ALWAYS);
					if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
						ReplyLetter.this.SreachListByDepartGuid(true, false);
					}else{
						ReplyLetter.this.GetServerData(true, false);
					}
				}
				// Returning false lets the EditText continue its own handling of the key.
				return false;
			}			
		});
		return view;
	}
	//按关键字搜索信件
		private void GetServerData(final boolean clearLocal,final boolean refresh){		
			// Keyword search path; it always shows a progress dialog, and its callback hands the
			// reply to the three-argument ShowServerData.
			ProgressDialogUtils.showProgressDialog(getActivity(),"\u6b63\u5728\u641c\u7d22\uff0c\u8bf7\u7a0d\u540e...");
			// Copied into finals so the asynchronous callback can read them.
			final boolean fClearLocal = clearLocal;
			final boolean fRefresh = refresh;
			HashMap<String, String> properties = new HashMap<String, String>();
			// Page index is 1-based from msg_page. The page size of 15 matches the 15 used in the
			// has-more check.
			properties.put("pageIndex", String.valueOf(msg_page));
			properties.put("pageSize", "15");
			properties.put("searchKey", sreachByKey);
			WebServiceHelper.callWebService("http://letters.example/WebService/LetterService.asmx", "GetAllQAListByPage",properties, new WebServiceHelper.WebServiceCallBack() {
				@Override
				public void callBack(SoapObject result) {
					// If the fragment is no longer attached when the reply arrives, getActivity()
					// is null, so only the dialog is closed.
					if(!isAdded()){
						ProgressDialogUtils.dismissProgressDialog();
						return;
					}
					if(result!=null){
						String Result = result.getProperty("GetAllQAListByPageResult").toString();
						// Null, empty, and "anyType{}" (the text ksoap2 gives for an empty value)
						// all count as a failed load.
						if(Result==null || Result.equals("") || Result.equals("anyType{}")){
							if(ProgressDialogUtils.isShow()){
								ProgressDialogUtils.dismissProgressDialog();
							}
							Toast.makeText(getActivity(), "\u52a0\u8f7d\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
						}else{
							ReplyLetter.this.ShowServerData(Result,fClearLocal,fRefresh);
						}
					}else{
						if(ProgressDialogUtils.isShow()){
							ProgressDialogUtils.dismissProgressDialog();
						}
						Toast.makeText(getActivity(), "\u52a0\u8f7d\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
					}
					// Closed again on every path; ShowServerData also closes it after parsing.
					ProgressDialogUtils.dismissProgressDialog();
				}
			});
		}
		
		/**
		 * Parser for the search paths: it keeps one adapter for the list's lifetime, calls
		 * notifyDataSetChanged on later results, and closes the progress dialog itself.
		 */
		private void ShowServerData(String result,boolean clearLocal,boolean refresh){
			try{
				if(clearLocal){
					mListData.clear();
				}
				HashMap<String, Object> itemData = null;
				// Each <element> start opens a new map. Each <attribute> child's text goes under a
				// key chosen by its id. At </element> the map is appended to mListData.
				InputStream InputStreamXml = new ByteArrayInputStream(result.getBytes("UTF-8"));
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(InputStreamXml, "UTF-8");
				int event = pullParser.getEventType();
				while(event != XmlPullParser.END_DOCUMENT){
					switch(event){
						//标签开始
						case XmlPullParser.START_TAG:
						if("element".equals(pullParser.getName())){
							itemData = new HashMap<String, Object>();
						}
						if("attribute".equals(pullParser.getName())){
							// Mapping: GUID→guid, Title→title, DutyPerson→interviewroomname,
							// RespDate→begintime, IsSecret→status; other ids are ignored. The
							// adapter and onItemClick read these keys.
							if(pullParser.getAttributeValue(null,"id").equals("GUID")){
								// nextText consumes up to the attribute's end tag, so the
								// following next() moves past it.
								itemData.put("guid", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null,"id").equals("Title")){
								itemData.put("title", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null,"id").equals("DutyPerson")){
								itemData.put("interviewroomname", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null,"id").equals("RespDate")){
								itemData.put("begintime", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null,"id").equals("IsSecret")){
								itemData.put("status", pullParser.nextText());
							}							
						}
						break;
					//标签结束
						case XmlPullParser.END_TAG:
							if("element".equals(pullParser.getName())){
								mListData.add(itemData);
							}
							break;
						}
					//读取下一个标签，继续循环解析其他标签
					event = pullParser.next();
				}
				
				// Example: on page 2 with 30 items, 30 > 30 is false, so more may exist. With 27
				// items, 30 > 27, so loading stops.
				if((msg_page*15)>mListData.size()){
					pullloadlist.setHasMore(false);
					pullloadlist.onBottomComplete();					
				}else{
					pullloadlist.setHasMore(true);
					pullloadlist.onBottomComplete();
				}
				
				// The adapter is created once over mListData. Later results only notify, because
				// it already holds the same list.
				if(mListAdapter==null){
					mListAdapter = new ReplyLetterAdapter(getActivity().getApplicationContext(), mListData);
					pullloadlist.setAdapter(mListAdapter);
				}else{
					mListAdapter.notifyDataSetChanged();
				}
				
				// Time.month is 0-based, hence the +1 in the header's month-day hour:minute stamp.
				if(refresh){
					pullloadlist.onDropDownComplete("\u52a0\u8f7d\u5b8c\u6210\uff01");
					Time time=new Time();
					time.setToNow();								
					pullloadlist.setHeaderSecondText("\u6700\u540e\u66f4\u65b0\u4e8e "+(time.month+1)+"-"+time.monthDay+" "+time.hour+":"+time.minute);
				}
			}catch (Exception e) {
				// Any parse error is printed and swallowed; items appended before the error stay
				// in the list.
				e.printStackTrace();
			}
			// Runs whether or not parsing succeeded.
			if(ProgressDialogUtils.isShow()){
				ProgressDialogUtils.dismissProgressDialog();
			}
		}
	//加载数据
	public void ServerLoadData(boolean clearLocal,boolean showLoading,boolean notifyChange,boolean setAdapter,boolean refresh){
		if(showLoading){
			ProgressDialogUtils.showProgressDialog(getActivity(),"\u6b63\u5728\u83b7\u53d6\u6570\u636e...");
		}
		final boolean setAda = setAdapter;
		final boolean showLoad = showLoading;
		final boolean notify = notifyChange;
		final boolean fClearLocal = clearLocal;
		final boolean fRefresh = refresh;
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("pageIndex", String.valueOf(msg_page));
		properties.put("pageSize", "15");
		properties.put("searchKey", sreachByKey);
		WebServiceHelper.callWebService("http://letters.example/WebService/LetterService.asmx", "GetAllQAListByPage",properties, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				if(result!=null){
					String Result = result.getProperty("GetAllQAListByPageResult").toString();
					// Here only null or "anyType{}" counts as failure. Toasts use
					// Constants.CONTEXT rather than the fragment's activity.
					if(Result==null||Result.equals("anyType{}")){
						Toast.makeText(Constants.CONTEXT, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
					}else{
						ReplyLetter.this.ShowServerData(Result, fClearLocal, setAda, notify, fRefresh);
					}
				}else{
					Toast.makeText(Constants.CONTEXT, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
				}
				// Closes the dialog only if this call opened it.
				if(showLoad){
					ProgressDialogUtils.dismissProgressDialog();
				}
			}
		});
	}
	/**
	 * Parser for the load and refresh paths. The same XML mapping as the three-argument overload
	 * applies, but adapter handling follows the flags.
	 */
	private void ShowServerData(String result,boolean clearLocal,boolean setAdapter,boolean notifyChange ,boolean refresh){
		try{
			if(clearLocal){
				mListData.clear();
			}
			HashMap<String, Object> itemData = null;
			InputStream InputStreamXml = new ByteArrayInputStream(result.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(InputStreamXml, "UTF-8");
			int event = pullParser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT){
				switch(event){
					//标签开始
					case XmlPullParser.START_TAG:
					if("element".equals(pullParser.getName())){
						itemData = new HashMap<String, Object>();
					}
					if("attribute".equals(pullParser.getName())){
						if(pullParser.getAttributeValue(null,"id").equals("GUID")){
							itemData.put("guid", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null,"id").equals("Title")){
							itemData.put("title", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null,"id").equals("DutyPerson")){
							itemData.put("interviewroomname", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null,"id").equals("RespDate")){
							itemData.put("begintime", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null,"id").equals("IsSecret")){
							itemData.put("status", pullParser.nextText());
						}							
					}
					break;
				//标签结束
					case XmlPullParser.END_TAG:
						if("element".equals(pullParser.getName())){
							mListData.add(itemData);
						}
						break;
					}
				//读取下一个标签，继续循环解析其他标签
				event = pullParser.next();
			}
			if((msg_page*15)>mListData.size()){
				pullloadlist.setHasMore(false);
				pullloadlist.onBottomComplete();					
			}else{
				pullloadlist.setHasMore(true);
				pullloadlist.onBottomComplete();
			}
			// When a fresh adapter is requested, or none exists yet, a new one over mListData is
			// set and the list scrolls to the top.
			if(setAdapter||mListAdapter==null){
				mListAdapter = new ReplyLetterAdapter(getActivity().getApplicationContext(),mListData);
				pullloadlist.setAdapter(mListAdapter);
				pullloadlist.setSelection(0);
			}else{
				// Otherwise the adapter is taken back out of the wrapper the list reports, so
				// mListAdapter is the one actually displayed.
				mListAdapter =  (ReplyLetterAdapter)((WrapperListAdapter)pullloadlist.getAdapter()).getWrappedAdapter();
			}
			// The initial load passes false because a fresh adapter was just set.
			if(notifyChange){
				mListAdapter.notifyDataSetChanged();
			}
			if(refresh){
				pullloadlist.onDropDownComplete("\u52a0\u8f7d\u5b8c\u6210\uff01");
				Time time=new Time();
				time.setToNow();								
				pullloadlist.setHeaderSecondText("\u6700\u540e\u66f4\u65b0\u4e8e "+(time.month+1)+"-"+time.monthDay+" "+time.hour+":"+time.minute);
			}else{
				// Load-more path: bottom loading is marked complete instead of the drop-down
				// header.
				pullloadlist.onBottomComplete();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Department variant of ServerLoadData. It adds departName from Constants.TabCurTitle and
	 * calls GetAllDepartQAListByPage, whose reply property is GetAllDepartQAListByPageResult.
	 */
	private void GetAllQAListByDepartGuid(boolean clearLocal,boolean showLoading,boolean notifyChange,boolean setAdapter,boolean refresh){
		if(showLoading){
			ProgressDialogUtils.showProgressDialog(getActivity(),"\u6b63\u5728\u83b7\u53d6\u6570\u636e...");
		}
		final boolean setAda = setAdapter;
		final boolean showLoad = showLoading;
		final boolean notify = notifyChange;
		final boolean fClearLocal = clearLocal;
		final boolean fRefresh = refresh;
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("pageIndex", String.valueOf(msg_page));
		properties.put("pageSize", "15");
		properties.put("departName", Constants.TabCurTitle);
		properties.put("searchKey", sreachByKey);
		WebServiceHelper.callWebService("http://letters.example/WebService/LetterService.asmx", "GetAllDepartQAListByPage",properties, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				if(result!=null){
					String Result = result.getProperty("GetAllDepartQAListByPageResult").toString();
					if(Result==null||Result.equals("anyType{}")){
						Toast.makeText(Constants.CONTEXT, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
					}else{
						ReplyLetter.this.ShowServerData(Result, fClearLocal, setAda, notify, fRefresh);
					}
				}else{
					Toast.makeText(Constants.CONTEXT, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
				}
				if(showLoad){
					ProgressDialogUtils.dismissProgressDialog();
				}
			}
		});
	}
	/**
	 * Department variant of GetServerData, with the same departName parameter and the same failure
	 * handling.
	 */
	private void SreachListByDepartGuid(boolean clearLocal,boolean refresh){	
		ProgressDialogUtils.showProgressDialog(getActivity(),"\u6b63\u5728\u641c\u7d22\uff0c\u8bf7\u7a0d\u540e...");
		final boolean fClearLocal = clearLocal;
		final boolean fRefresh = refresh;
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("pageIndex", String.valueOf(msg_page));
		properties.put("pageSize", "15");
		properties.put("departName", Constants.TabCurTitle);
		properties.put("searchKey", sreachByKey);
		WebServiceHelper.callWebService("http://letters.example/WebService/LetterService.asmx", "GetAllDepartQAListByPage",properties, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				if(!isAdded()){
					ProgressDialogUtils.dismissProgressDialog();
					return;
				}
				if(result!=null){
					String Result = result.getProperty("GetAllDepartQAListByPageResult").toString();
					if(Result==null || Result.equals("") || Result.equals("anyType{}")){
						if(ProgressDialogUtils.isShow()){
							ProgressDialogUtils.dismissProgressDialog();
						}
						Toast.makeText(getActivity(), "\u52a0\u8f7d\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
					}else{
						ReplyLetter.this.ShowServerData(Result,fClearLocal,fRefresh);
					}
				}else{
					if(ProgressDialogUtils.isShow()){
						ProgressDialogUtils.dismissProgressDialog();
					}
					Toast.makeText(getActivity(), "\u52a0\u8f7d\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
				ProgressDialogUtils.dismissProgressDialog();
			}
		});
	}
	//列表事件监听类：包括下拉刷新，加载更多，查看详情
	private class ListViewOperationListener implements PullToLoadDataListView.OnDropDownListener,View.OnClickListener,AdapterView.OnItemClickListener{
		@Override
		public void onDropDown() {
			// Drop-down reloads page 1 with clear, no dialog, notify, keep the adapter, and
			// refresh true.
			ReplyLetter.this.msg_page = 1;
			if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
				ReplyLetter.this.GetAllQAListByDepartGuid(true,false,true,false,true);
			}else{
				ReplyLetter.this.ServerLoadData(true,false,true,false,true);
			}
		}		
		@Override
		public void onClick(View v) {
			// Load-more requests the next page and appends it (clearLocal false). The search key
			// is still sent, so paging stays within the current search results.
			ReplyLetter.this.msg_page = ReplyLetter.this.msg_page + 1;
			if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
				ReplyLetter.this.GetAllQAListByDepartGuid(false,false,true,false,false);
			}else{
				ReplyLetter.this.ServerLoadData(false,false,true,false,false);
			}
		}		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(getActivity().getApplicationContext(),EmailMessageActivity.class);			
			// Positions count a leading header row of the pull list, so row n maps to mListData
			// index n-1.
			intent.putExtra("letterguid", mListData.get(position-1).get("guid").toString());
			intent.putExtra("status", mListData.get(position-1).get("status").toString());
			startActivity(intent);		
		}	
	}
}
