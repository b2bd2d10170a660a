/*
 * Shows either a letter-indexed list of interview rooms or a paged list of interviews, both
 * fetched as XML from a SOAP web service and read with XmlPullParser. When Constants.TabDeptID is
 * set, the activity pages through that room's interviews via GetFindDeparData; otherwise it loads
 * the room list into sortListView, and touching the SideBar jumps to a letter. Typing search text
 * and pressing enter runs ServerLoadData, and both interview loaders hand their XML to
 * ShowServerData, which fills mListData and the adapter of pullListView. page_index is shared by
 * all loaders: a pull-down resets it to 1, the bottom loader raises it, and LoadFailed lowers it
 * after a failed load-more. Tapping a room or an interview opens a detail activity with its guid.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.adapter.DepartmentAdapter;
import com.fenlerix.android.adapter.SortAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.bean.ClearEditText;
import com.fenlerix.android.bean.PinyinComparator;
import com.fenlerix.android.bean.SideBar;
import com.fenlerix.android.bean.SortModel;
import com.fenlerix.android.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class HG_Activity extends Activity {
	private SideBar sideBar;
	private TextView dialog;
	private ClearEditText mClearEditText;
	private PinyinComparator pinyinComparator;  
	private FrameLayout framelay;
	/**
	 * Interview rows as maps keyed by the attribute ids read in ShowServerData; later pages are
	 * appended, so a row's list position is its index here.
	 */
	private ArrayList<HashMap<String,Object>> mListData;
	/**
	 * When null, the next ShowServerData builds and attaches a new DepartmentAdapter; otherwise it
	 * reuses this one.
	 */
	private DepartmentAdapter mListAdapter = null;
	/**
	 * 1-based page number sent as pageIndex with a page size of 20; together with the row count it
	 * decides whether more pages exist.
	 */
	private int page_index;
	private ListView sortListView;
	private PullToLoadDataListView pullListView;
	/**
	 * Rooms from GetInterviewRoomList, sorted by pinyinComparator; filled by
	 * ServerLoadDataForDepartment, which only onCreate calls.
	 */
	private List<SortModel> listData;
    private SortAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hg_activity);
		mListData=new ArrayList<HashMap<String,Object>>();
		page_index=1;
		listData = new ArrayList<SortModel>();
		Init();
		// With a room id, page 1 of that room is fetched with the progress dialog and without
		// refresh; since mListAdapter starts null, ShowServerData still attaches a new adapter.
		if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
			GetFindDeparData(true, false);
		}
		else {
			ServerLoadDataForDepartment();
		}
		
	}
	private void Init(){
		    pinyinComparator = new PinyinComparator();
	        sideBar = (SideBar) findViewById(R.id.sidrbar);
	        dialog = (TextView) findViewById(R.id.dialog);
	        // The sidebar shows the touched letter in this TextView.
	        sideBar.setTextView(dialog);
	    	pullListView=(PullToLoadDataListView) findViewById(R.id.pullsreachListView);
			ListViewOperationListener listListener = new ListViewOperationListener();
			pullListView.setOnBottomListener(listListener);
			pullListView.setOnItemClickListener(listListener);
			pullListView.setOnDropDownListener(listListener);
			framelay=(FrameLayout) findViewById(R.id.framelay);
	        //设置右侧触摸监听
	        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	        	
				@Override
				public void onTouchingLetterChanged(String s) {
					//该字母首次出现的位置
					if(listData.size()>0)
					{
						// Only the first character of the touched letter is used; -1 means no room
						// falls under it, so the list does not move. The size check skips touches
						// before any rooms have loaded.
						int position = adapter.getPositionForSection(s.charAt(0));
						if(position != -1){
							sortListView.setSelection(position);
						}
					}
				}
			});
	        sortListView = (ListView) findViewById(R.id.country_lvcountry);
	        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					//这里要利用adapter.getItem(position)来获取当前position所对应的对象
						if(mClearEditText.getText().toString().equals("")){
						// Rooms open only while the filter box is empty; the guid of the tapped
						// SortModel goes to the department screen.
						Intent intent=new Intent(HG_Activity.this, HG_DepartmentActivity.class);
						intent.putExtra("guid", ((SortModel)adapter.getItem(position)).GetItemGuid());
						startActivity(intent);
						}
				}
	        });
	        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
	        //输入框清空时恢复原来的列表
	        mClearEditText.addTextChangedListener(new TextWatcher() {
	        	@Override
	        	public void onTextChanged(CharSequence s, int start, int before,int count) {
	        		if(mClearEditText.getText().toString().equals("")){
			    		// Clearing the box inside a room reloads its first page as a refresh,
			    		// replacing the search results; outside a room the room index comes back
			    		// and the interview list is hidden.
			    		if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
			    		    page_index=1;
			    		    GetFindDeparData(true, true);
						}
			    		else {
							 framelay.setVisibility(View.VISIBLE);
							 pullListView.setVisibility(View.GONE); 
						}
	                }
	        	}
	        	@Override
	        	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	        	}
	        	@Override
	        	public void afterTextChanged(Editable s) {
	        	}
	        });
	        mClearEditText.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
				    // 获取EditText的文本 
					if(keyCode==KeyEvent.KEYCODE_ENTER){
						if(mClearEditText.getText().toString().equals("")){
							// Enter on an empty box shows the room index again and reattaches its
							// adapter.
							framelay.setVisibility(View.VISIBLE);
							sortListView.setVisibility(View.VISIBLE);
							sortListView.setAdapter(adapter);
							pullListView.setVisibility(View.GONE); 
						}
						else {
								// A new search starts again at page 1 with no rows (the list on screen
								// is told), and a null adapter makes ShowServerData attach a fresh one.
								page_index=1;
								mListData.clear();
								if(mListAdapter!=null) mListAdapter.notifyDataSetChanged();
								mListAdapter=null;
								pullListView.setVisibility(View.VISIBLE); 
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(

						        getCurrentFocus().getWindowToken(), 

						        InputMethodManager.HIDE_NOT_ALWAYS);
					    		// Searches use GetOverInterviewsBySearchKey, the one method for
					    		// which ServerLoadData also sends roomId.
					    		ServerLoadData(true, "GetOverInterviewsBySearchKey");
							
						}
						
						// Returning false leaves the key event to the default handling.
						return false;
					}
					
					return false;
				}
			});
	}
	/** 
	 * 
	 * 加载数据。 
	 * @param refresh 
	 *            是否清空已有数据重新加载。 
	 * @param MethodeName 
	 *            调用的WebService方法名。 
	 */ 
	private void ServerLoadData( boolean refresh,String MethodeName ){
		// The dialog is closed at the end of the callback, whichever branch runs.
		ProgressDialogUtils.showProgressDialog(this, "正在获取数据...");
		HashMap<String, String> properties =new HashMap<String, String>();
		properties.put("userCode", "WX");
		// The search key, page and page size of 20 are sent in every case, so an empty key still
		// pages through GetInterviewsBySearchKey.
		if(MethodeName.equals("GetOverInterviewsBySearchKey")){
			 properties.put("roomId",Constants.TabDeptID);
		}
		properties.put("searchKey",mClearEditText.getText().toString());
		properties.put("pageIndex", String.valueOf(page_index));
		properties.put("pageSize", "20");
		WebServiceHelper.callWebService("http://interview.example/WebService/WebService.asmx",MethodeName,properties , new WebServiceHelper.WebServiceCallBack() {
			public void callBack(SoapObject result) {
				if (result != null) {
					// The reply sits in a property named after the method plus Result, such as
					// GetInterviewsBySearchKeyResult; anyType{} is how an empty SOAP value prints
					// and counts as a failure.
					String Result = result.getProperty(MethodeName+"Result").toString();
					if(!Result.equals("anyType{}"))
					{
						// A document whose count is 0 means no matches: only a toast shows and the
						// list on screen stays as it is.
						if(Result.equals("<?xml version=\"1.0\" encoding=\"utf-8\" ?><elements des=\"访谈信息\">0</elements>")){
							Toast.makeText(HG_Activity.this, "没有数据", Toast.LENGTH_SHORT).show();
						}
						else {
							pullListView.setVisibility(View.VISIBLE); 
							framelay.setVisibility(View.GONE);
							ShowServerData(Result,refresh);						
						}
					}
					else{
						 if(ProgressDialogUtils.isShow()){
			    				 ProgressDialogUtils.dismissProgressDialog();
							 } 
						Toast.makeText(HG_Activity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						LoadFailed(refresh);
					}
					
				}
				else {
					LoadFailed(refresh);
				}
				// Runs after every branch, so the dialog closes even when ShowServerData logged an
				// error.
				if(ProgressDialogUtils.isShow()){
    				 ProgressDialogUtils.dismissProgressDialog();
				 }
			}
		});
	}
	// 解析访谈列表XML并刷新列表
	private void ShowServerData(String result ,boolean refresh){
		try {
			// A refresh drops earlier rows and the adapter so page 1 replaces the list; a
			// load-more keeps them and appends.
			if (refresh) {
				mListData.clear();
				mListAdapter = null;
			}
			HashMap<String, Object> itemData = null;
			InputStream InputStreamXml = new ByteArrayInputStream(result.getBytes("UTF-8"));// 转换为字节输入流
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(InputStreamXml, "UTF-8");
			int type = pullParser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					if ("elements".equals(pullParser.getName())) {
						pullParser.nextText();
					}
					break;
				case XmlPullParser.START_TAG:
					// Each element starts a new row map; each nested attribute tag stores its text
					// under the value of its id attribute, for the six ids below, and other ids
					// are ignored.
					if ("element".equals(pullParser.getName())) {
						itemData = new HashMap<String, Object>();
							}
					if ("attribute".equals(pullParser.getName())) {
						if (pullParser.getAttributeValue(null, "id").equals("guid")) {
							itemData.put("guid", pullParser.nextText());
						}
						else if(pullParser.getAttributeValue(null,"id").equals("title")){
							itemData.put("title", pullParser.nextText());
							
						}
						else if(pullParser.getAttributeValue(null,"id").equals("guestname")){
							itemData.put("guestname", pullParser.nextText());
							
						}
						else if(pullParser.getAttributeValue(null,"id").equals("interviewroomname")){
							itemData.put("interviewroomname", pullParser.nextText());
							
						}
						else if(pullParser.getAttributeValue(null,"id").equals("begintime")){
							itemData.put("begintime", pullParser.nextText());
							
						}
						else if(pullParser.getAttributeValue(null,"id").equals("endtime")){
							itemData.put("endtime", pullParser.nextText());	
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if ("element".equals(pullParser.getName())) {
						// The row is added when its element closes, so rows keep server order
						// after those of earlier pages.
						mListData.add(itemData);
						
					}
					break;
				}
				type = pullParser.next();
			}
			// Example with 20 rows per page: on page_index 2 with 35 rows in all, 35 < 40 turns
			// the bottom loader off; exactly 40 rows keeps it on.
			if (mListData.size() < page_index * 20) {// 总记录数小于页面大小时隐藏底部的加载提示
				pullListView.setHasMore(false);
				pullListView.onBottomComplete();
				}
			else {
				pullListView.setHasMore(true);
				pullListView.onBottomComplete();
			}
			// The list passed to UpData is the same mListData, then the view is told to redraw.
			if (mListAdapter == null) {
				mListAdapter = new DepartmentAdapter(HG_Activity.this, mListData);
				pullListView.setAdapter(mListAdapter);
			}
			else {
				mListAdapter.UpData(mListData);
				mListAdapter.notifyDataSetChanged();
			}
			if(refresh){//处理下拉
			pullListView.onDropDownComplete("加载完成！");//通知用户，显示提示的内容
			Time now = new Time();
			now.setToNow();
			// Time.month counts from 0, hence the +1; minutes are not padded, so five past nine
			// prints as 9:5.
			pullListView.setHeaderSecondText("最后更新于 "+ (now.month + 1) + "-" + now.monthDay+ " " + now.hour + ":" + now.minute);
			}
			pullListView.setDropDownStyle(false);//隐藏下拉控件
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * No progress dialog is shown, and a null result changes nothing.
	 */
	private void ServerLoadDataForDepartment() {

		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("userCode", "WX");
		WebServiceHelper.callWebService("http://interview.example/WebService/WebService.asmx", "GetInterviewRoomList", properties, new WebServiceHelper.WebServiceCallBack() {

			        public void callBack(SoapObject result) {

				if (result != null) {
					String Result = result.getProperty(
							"GetInterviewRoomListResult").toString();

					try {
						InputStream InputStreamXml = new ByteArrayInputStream(
								Result.getBytes("UTF-8"));
						XmlPullParser pullParser = Xml.newPullParser();
						pullParser.setInput(InputStreamXml, "UTF-8");
						int type = pullParser.getEventType();
						// Holds the id of the current element, which is the sort letter of the
						// rooms nested in it.
						String alphabet = "";
						while (type != XmlPullParser.END_DOCUMENT) {
							switch (type) {
							case XmlPullParser.START_DOCUMENT:
								if ("elements".equals(pullParser.getName())) {
									pullParser.nextText();
								}
								break;
							case XmlPullParser.START_TAG:
								if ("element".equals(pullParser.getName())) {
									alphabet = pullParser.getAttributeValue(null, "id");
								}
								if ("attribute".equals(pullParser.getName())) {
									// Each attribute tag is one room: its id attribute becomes the
									// guid, its text the name, and the enclosing element's id its
									// sort letter.
									SortModel sortModle = new SortModel();
									sortModle.SetItemGuid(pullParser.getAttributeValue(null, "id"));
									sortModle.SetName(pullParser.nextText());
									sortModle.SetSortLetters(alphabet);
									listData.add(sortModle);
								}
								break;

							case XmlPullParser.END_TAG:
								if ("element".equals(pullParser.getName())) {

								}
								break;

							}
							type = pullParser.next();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Sorting and attaching also run after a parse error, with the rooms read so
					// far.
					Collections.sort(listData, pinyinComparator);
		            adapter = new SortAdapter(HG_Activity.this, listData);
		    		sortListView.setAdapter(adapter);

				}

			}
		});

	}
/**
 * isshow controls the progress dialog and isRefrash whether results replace the list; no searchKey
 * is sent, so this pages through the room's interviews unfiltered.
 */
private void  GetFindDeparData( final boolean isshow,final boolean  isRefrash){
   if(isshow){
	   ProgressDialogUtils.showProgressDialog(this, "正在加载数据...");
   }
	 HashMap<String, String> properties =new HashMap<String, String>();
	 properties.put("userCode", "WX");
	 properties.put("roomId",Constants.TabDeptID);
	 properties.put("pageIndex", String.valueOf(page_index));
	 properties.put("pageSize", "20");
     WebServiceHelper.callWebService("http://interview.example/WebService/WebService.asmx", "GetOverInterviews", properties, new WebServiceHelper.WebServiceCallBack() {
    	 public void callBack(SoapObject result) {
    		 
    		 if(result!=null){
    			 String Result=(result.getProperty("GetOverInterviewsResult")).toString();
    			 // The comparison ignores case here, unlike the check in ServerLoadData; the
    			 // zero-count document goes to the "暂无数据" branch below.
    			 if(Result!=null&&!Result.equalsIgnoreCase("anytype{}")&&!Result.equals("<?xml version=\"1.0\" encoding=\"utf-8\" ?><elements des=\"访谈信息\">0</elements>")){
    				 pullListView.setVisibility(View.VISIBLE); 
    				 framelay.setVisibility(View.GONE);
    	    		 ShowServerData(Result,isRefrash);
    			 }
    			 else{
    				 // An empty room only shows a toast and leaves page_index and the list as they
    				 // are; any other reply counts as a failed load.
    				 if(Result.equals("<?xml version=\"1.0\" encoding=\"utf-8\" ?><elements des=\"访谈信息\">0</elements>")){
    						Toast.makeText(HG_Activity.this, "暂无数据", Toast.LENGTH_SHORT).show();
    					}
    					else {
    						Toast.makeText(HG_Activity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
    						LoadFailed(isRefrash);
    					}
    			 }
        }
    		 
    		 else{
    			 Toast.makeText(HG_Activity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
    			 LoadFailed(isRefrash);
    		 }
    		 // The dialog is closed only when this call opened it.
    		 if (isshow) {
    				ProgressDialogUtils.dismissProgressDialog();
    			}
		 }
   });
}
	
	/**
	 * A failed load: a load-more goes back to the page on screen, and the header and footer leave
	 * their loading state so the user can try again.
	 */
	private void LoadFailed(boolean refresh){
		// Example: a failed load-more of page 3 sets page_index back to 2, so the next bottom load
		// asks for page 3 again; a refresh stays on page 1.
		if(!refresh && page_index>1){
			page_index--;
		}
		pullListView.onBottomComplete();
		if(refresh){
			pullListView.onDropDownComplete();
		}
	}
	
	/**
	 * One listener serves the pull-down, the bottom loader's click and row taps of pullListView.
	 */
	private class ListViewOperationListener implements
	PullToLoadDataListView.OnDropDownListener, View.OnClickListener,
	AdapterView.OnItemClickListener {

		@Override
		public void onDropDown() {
			// Inside a room a pull-down reloads its first page without the search; outside a room
			// it repeats GetInterviewsBySearchKey with whatever is in the filter box, since
			// ServerLoadData always sends it.
			page_index = 1;
    		if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
	 			   GetFindDeparData(true, true);
				}
	    		else {
				ServerLoadData(true, "GetInterviewsBySearchKey");
				}
		}

		@Override
		public void onClick(View v) {
			// The bottom loader asks for the next page; the rows are appended because refresh is
			// false. Under a search the next page is of the same search. A failed load lowers
			// page_index again.
			page_index ++;
			if(!mClearEditText.getText().toString().equals("")){
				ServerLoadData(false, "GetOverInterviewsBySearchKey");
			}
			else if(Constants.TabDeptID!=null&&!Constants.TabDeptID.equals("")){
	 			   GetFindDeparData(false, false);
				}
	    		else {
			ServerLoadData(false, "GetInterviewsBySearchKey");
				}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are looked up in mListData by the tapped position; guid, guestname and title
			// are read with toString, so each parsed row must hold them. questionid is always sent
			// as 2.
			Intent intent =new Intent(HG_Activity.this,QuestionAndAnswerActivity.class);
			HashMap<String, Object> clickItem=mListData.get(position);
			intent.putExtra("guid", clickItem.get("guid").toString());
			intent.putExtra("guestname", clickItem.get("guestname").toString());
			intent.putExtra("title", clickItem.get("title").toString());
			intent.putExtra("questionid", "2");
			startActivity(intent);
		}
	}
}
