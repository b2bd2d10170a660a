/*
 * Shows one room's paged list of interviews fetched from a SOAP web service, keyed by the guid
 * passed in the starting intent. onCreate and a pull-down reset the page to 1 and replace the
 * list, while a bottom click asks for the next page and appends to it. ServerLoadData builds the
 * request and, in its callback, hands the returned XML string to ShowServerData. ShowServerData
 * parses rows into mListData, the same list the adapter displays, and then ends the list view's
 * loading states. Tapping a row opens QuestionAndAnswerActivity with that row's fields.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.fenlerix.android.adapter.DepartmentAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 网上部门
 * 
 * 
 */
public class HG_DepartmentActivity extends Activity{
	
	private LinearLayout linback;
	private Button but_home;
	
	/**
	 * Rows shown by the list, one map per parsed element keyed by attribute id; the adapter is
	 * built on this same list, so clearing or appending here changes what it shows once it is
	 * notified.
	 */
	private ArrayList<HashMap<String,Object>> mListData = null;
	private DepartmentAdapter mListAdapter = null;
	private PullToLoadDataListView mListView;
	
	/**
	 * 1-based page index sent as pageIndex; reset to 1 on create and on pull-down, incremented by
	 * one on each bottom click and lowered again when that load fails.
	 */
	private int mag_page;
	/**
	 * Room id read from the starting intent and sent as roomId on every request.
	 */
	private String guid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hg_department);
		
		mag_page=1;
		
		guid=this.getIntent().getStringExtra("guid");
		mListData=new ArrayList<HashMap<String,Object>>();
		InitView();
		
		SysExitUtil.AddActivity(this);
		
		// First load: clears the list, shows the progress dialog, builds the adapter and counts as
		// a refresh, so the header gets its update time.
		ServerLoadData(true, true, false, true, true);
	}
	
	private void InitView(){
		mListView=(PullToLoadDataListView)this.findViewById(R.id.pulldepertmentListView);
		ListViewOperationListener listListener = new ListViewOperationListener();
		mListView.setOnDropDownListener(listListener);
		mListView.setOnBottomListener(listListener);
		mListView.setOnItemClickListener(listListener);
		
		linback=(LinearLayout)this.findViewById(R.id.linback);
		linback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back unregisters this screen from SysExitUtil and closes only it, while the home
				// button below calls FinishActivity instead.
				SysExitUtil.RemoveActivity(HG_DepartmentActivity.this);
				HG_DepartmentActivity.this.finish();
			}
		});
		but_home=(Button) findViewById(R.id.bar_home);
		but_home.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SysExitUtil.FinishActivity();
			}
		});
	}
	
	
	
	/**
	 * fClearLocal empties mListData before parsing, fShowLoad wraps the call in a progress dialog,
	 * fNotify calls notifyDataSetChanged, setAda builds a new adapter, and fRefresh marks a
	 * pull-down style load that ends the header state and stamps the update time.
	 */
	private void ServerLoadData(boolean fClearLocal, boolean fShowLoad,boolean fNotify, boolean setAda, boolean fRefresh)
	{
		if (fShowLoad)
		{
			ProgressDialogUtils.showProgressDialog(this, "正在获取数据...");
		}
		
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("userCode", "WX");
		properties.put("roomId", guid);
		properties.put("pageIndex", String.valueOf(mag_page));
		properties.put("pageSize", "15");
		
		// The anonymous callback can only capture final locals, so the parameters are copied here.
		final boolean fClearLocal2 = fClearLocal;
		final boolean fNotify2 = fNotify;
		final boolean setAda2 = setAda;
		final boolean fRefresh2 = fRefresh;
		final boolean fShowLoad2 = fShowLoad;
		
		WebServiceHelper.callWebService("http://portal.example/WebService/WebService.asmx",
				"GetOverInterviews", properties, new WebServiceHelper.WebServiceCallBack()
				{
					@Override
					public void callBack(SoapObject result)
					{
						// A null result shows a failure toast and leaves the list unchanged; a failed
						// bottom load lowers the page counter again, and the header and footer leave
						// their loading state so the user can try again.
						if (null != result)
						{
							// The answer is an XML string held in the GetOverInterviewsResult
							// property.
							String Result=result.getProperty("GetOverInterviewsResult").toString();
							ShowServerData(Result,fClearLocal2,setAda2,fNotify2,fRefresh2);
						}
						else
						{
							Toast.makeText(HG_DepartmentActivity.this, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
							if (!fRefresh2 && mag_page > 1)
							{
								mag_page--;
							}
							mListView.onBottomComplete();
							if (fRefresh2)
							{
								mListView.onDropDownComplete();
							}
						}
						
						if (fShowLoad2)
						{
							ProgressDialogUtils.dismissProgressDialog();
						}
					}
				});
	}
	
	private void ShowServerData(String result,boolean fClearLocal , boolean setAda , boolean fNotify , boolean fRefresh){
		try {
			if(fClearLocal)
			{
				mListData.clear();
			}
			
			HashMap<String, Object> itemData=null;
			InputStream InputStreamXml = new ByteArrayInputStream(result.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(InputStreamXml, "UTF-8");
			
            int event = pullParser.getEventType();
            
            while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
				case XmlPullParser.START_TAG:
					// Each element tag opens a fresh map; the attribute tags inside fill it, and
					// the element's end tag appends it to the list.
					if ("element".equals(pullParser.getName()))
					{
						itemData = new HashMap<String, Object>();
					}
					if("attribute".equals(pullParser.getName()))
					{
						// The id attribute picks the map key, and nextText reads the tag's text
						// and moves to its end tag; ids not listed here are ignored.
						if(pullParser.getAttributeValue(null, "id").equals("guid"))
						{
							itemData.put("guid", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null, "id").equals("title"))
						{
							itemData.put("title", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null, "id").equals("guestname"))
						{
							itemData.put("guestname", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null, "id").equals("interviewroomname"))
						{
							itemData.put("interviewroomname", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null, "id").equals("begintime"))
						{
							itemData.put("begintime", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null, "id").equals("endtime"))
						{
							itemData.put("endtime", pullParser.nextText());
						}else if(pullParser.getAttributeValue(null, "id").equals("guestdescribe"))
						{
							itemData.put("guestdescribe", pullParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("element".equals(pullParser.getName()))
					{
						mListData.add(itemData);
					}
					break;
				default:
					break;
				}

				event = pullParser.next();
			}
            
            // itemData stays null only when the reply held no element, so an empty page turns off
            // further bottom loading; a page with at least one row keeps it on, even if it has
            // fewer than 15 rows.
            if (null == itemData)
			{
				mListView.setHasMore(false);
				mListView.onBottomComplete();
			}
			else
			{
				mListView.setHasMore(true);
				mListView.onBottomComplete();
			}
			
			// A list whose first load failed has no adapter yet, so a refresh then builds one.
			if (setAda || mListView.getAdapter() == null)
			{
				mListAdapter = new DepartmentAdapter(this, mListData);
				mListView.setAdapter(mListAdapter);
			}
			else
			{
				// Reusing the adapter requires the list view to wrap it, as it does after a header
				// or footer is added.
				mListAdapter = (DepartmentAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter();
			}
			
			if(fNotify)
			{
				mListAdapter.notifyDataSetChanged();
			}
			
			if (fRefresh)
			{
				mListView.onDropDownComplete("加载完成！");
				// Time.month is zero-based, hence the +1; at 9:05 on 7 March the header reads 3-7
				// 9:5.
				Time now = new Time();
				now.setToNow();
				mListView.setHeaderSecondText("最后更新于 " + (now.month+1) + "-"
						+ now.monthDay + " " + now.hour + ":" + now.minute);
			} else {
				mListView.onBottomComplete();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that does not parse still tells the list of the rows kept and ends its
			// loading state.
			if (mListAdapter != null)
			{
				mListAdapter.notifyDataSetChanged();
			}
			mListView.onBottomComplete();
			if (fRefresh)
			{
				mListView.onDropDownComplete();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregistering here also covers closings that do not go through the back bar.
		SysExitUtil.RemoveActivity(this);
	}
	
	/**
	 * One object serves the list's pull-down, its bottom click and row taps, and all of them share
	 * mag_page.
	 */
	private class ListViewOperationListener implements PullToLoadDataListView.OnDropDownListener,
		View.OnClickListener, AdapterView.OnItemClickListener
	{
		@Override
		public void onDropDown()
		{
			mag_page=1;
			// Pull-down reloads page 1 without a dialog, clearing old rows and notifying the
			// existing adapter.
			ServerLoadData(true,false,true,false,true);
		}

		@Override
		public void onClick(View v)
		{
			// Each bottom click asks for the next page, e.g. 1 then 2; the new rows are appended,
			// not cleared.
			mag_page=mag_page+1;
			ServerLoadData(false,false,true,false,false);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			Intent intent=new Intent(HG_DepartmentActivity.this,QuestionAndAnswerActivity.class);
			// position counts the list's header row, so the row in mListData is one lower; a tap
			// at position 1 reads index 0.
			HashMap<String, Object> clickItem = mListData.get(position-1);
			intent.putExtra("guid", clickItem.get("guid").toString());
			// The guestname extra carries the row's guestdescribe field, not its guestname field.
			intent.putExtra("guestname",clickItem.get("guestdescribe").toString());
			intent.putExtra("title", clickItem.get("title").toString());
			intent.putExtra("questionid", "2");
			startActivity(intent);
		}
	}
	
}
