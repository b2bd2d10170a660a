/*
 * Shows the signed-in user's own questions as a paged list. The saved user GUID and the page
 * counters are sent to the GetMyQuestion web service. The XML string it returns is parsed into one
 * map per question, and those maps fill mListData behind a DepartmentAdapter. Pulling down resets
 * pager to 1 and replaces the list, while reaching the bottom raises pager and appends the next
 * page. Tapping a row copies that row's fields into extras for MyQuestionMessageActivity, and the
 * activity registers itself with SysExitUtil for as long as it lives.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerix.android.adapter.DepartmentAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MyQuestionActivity extends Activity implements View.OnClickListener{

	private LinearLayout linBack;
	private ImageButton goHome;
	private PullToLoadDataListView pullListView;//自定义ListView
	private DepartmentAdapter mListAdapter;//自定义适配器
	/**
	 * Holds every page loaded so far, in server order. The adapter is built on this same list
	 * object, so the list is cleared and appended in place and never replaced.
	 */
	private ArrayList<HashMap<String, Object>> mListData;//存储数据的集合
	
	/**
	 * GUID saved under "user_guid", read once in onCreate. If nobody has logged in, the empty
	 * default is what gets put into the request.
	 */
	protected String myguid;//WebService参数值
	/**
	 * pager is 1-based, lowered again when a load-more fails, and is only reset to 1 by a pull-down
	 * refresh (and by QuestionloginActivity when another user has logged in); pagerSize stays 20
	 * for every request.
	 */
	protected int pager,pagerSize;//WebService所需参数
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myquestionactivity);
		/*
		 * 获取启动的Activity
		 */
		SysExitUtil.AddActivity(this);
		
		/*
		 *获取用户GUID 
		 */
		this.myguid=SpUtils.getString(MyQuestionActivity.this, "user_guid", "");
		/*
		 * 初始化集合
		 */
		mListData = new ArrayList<HashMap<String,Object>>();
		/*
		 * 初始化WebService参数值
		 */
		this.pager = 1;
		this.pagerSize = 20;
		/*
		 * 初始化控件
		 */
		InitView();
		/*
		 * 加载数据
		 */
		ServerLoadData(false);
	}
	
	/*
	 * 初始化控件
	 */
	private void InitView(){
		linBack = (LinearLayout)findViewById(R.id.linback);
		linBack.setOnClickListener(this);
		
		goHome = (ImageButton)findViewById(R.id.gohome);
		goHome.setOnClickListener(this);
		
		pullListView=(PullToLoadDataListView)findViewById(R.id.myuestionlist);//得到自定义ListView
		//得到监听器的对象
		ListViewOperationListener listListener = new ListViewOperationListener();
		pullListView.setOnDropDownListener(listListener);//下拉监听 
		pullListView.setOnBottomListener(listListener);//底部监听
		pullListView.setOnItemClickListener(listListener);//Item单击监听
		
	}
	
	
	/**
	 * Requests page pager with pagerSize rows. refresh tells the callback whether the result
	 * replaces the list (pull-down) or is appended (first load and load-more). The progress dialog
	 * shown here is dismissed in the callback on success and on failure alike.
	 */
	protected void ServerLoadData(final boolean refresh){
		
		ProgressDialogUtils.showProgressDialog(this, "正在获取数据...");
		HashMap<String, String> properties=new HashMap<String,String>();				
		properties.put("userCode","WX");
		properties.put("guid",myguid);
		properties.put("pagesize",String.valueOf(pagerSize));
		properties.put("pageindex",String.valueOf(pager));
		
		WebServiceHelper.callWebService("http://gov-service.example/WebService/WebService.asmx","GetMyQuestion", properties, new WebServiceHelper.WebServiceCallBack() {
	
			@Override
			public void callBack(SoapObject result) {
				if(result!=null){
					// The rows come back as XML text inside the GetMyQuestionResult property, and
					// MyShowServerData parses that text itself instead of reading SOAP child
					// objects.
					String Result=result.getProperty("GetMyQuestionResult").toString();
					MyShowServerData(Result,refresh);
				}else{
					Toast.makeText(MyQuestionActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					// A failed load-more goes back to the page on screen, and the header and footer
					// leave their loading state so the user can try again.
					if(!refresh && pager>1){
						pager--;
					}
					pullListView.onBottomComplete();
					if(refresh){
						pullListView.onDropDownComplete();
					}
				}
				if (ProgressDialogUtils.isShow()) {
					ProgressDialogUtils.dismissProgressDialog();
	            }
			}
			
		});
	}
	
	/**
	 * Walks the XML with a pull parser. Each <element> start tag opens a new map, each <attribute>
	 * inside it is stored under a key chosen by its id attribute, and the element's end tag
	 * appends the map. Unknown ids are skipped. submittime is stored as begintime and
	 * interviewroomName as interviewroomname, the keys onItemClick reads. Any exception is only
	 * printed, so the list keeps whatever was added before it.
	 */
	private void MyShowServerData(String result,boolean refresh){
		try {
			// Clearing before parsing makes a refreshed page 1 replace the old rows instead of
			// being appended after them.
			if(refresh){
				mListData.clear();
			}			
			HashMap<String, Object> map = null;
			InputStream InputStreamXml = new ByteArrayInputStream(result.getBytes("UTF-8"));
			XmlPullParser pullParser=Xml.newPullParser();
			pullParser.setInput(InputStreamXml, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						if("element".equals(pullParser.getName())){
							map = new HashMap<String, Object>();
						}
						if("attribute".equals(pullParser.getName())){	
							if(pullParser.getAttributeValue(null, "id").equals("guid")){
								map.put("guid", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("title")){
								map.put("title", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("interviewroomName")){
								map.put("interviewroomname", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("submittime")){
								map.put("begintime", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("content")){
								map.put("content", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("responsecontent")){
								map.put("responsecontent", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("responser")){
								map.put("responser", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("responsetime")){
								map.put("responsetime", pullParser.nextText());
							}else if(pullParser.getAttributeValue(null, "id").equals("nickname")){
								map.put("nickname", pullParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("element".equals(pullParser.getName())){
							mListData.add(map);
						}
						break;
				}
				event=pullParser.next();
			}
			
			// More pages are assumed only when the list has filled every requested page. With
			// pager 2 and pagerSize 20 it needs 40 rows, so 35 rows turns loading off and exactly
			// 40 keeps it on.
			if(mListData.size()<(pager*pagerSize)){
				pullListView.setHasMore(false);
				pullListView.onBottomComplete();
			}else{
				pullListView.setHasMore(true);
				pullListView.onBottomComplete();
			}
			// The adapter is created on the first successful load and only notified afterwards,
			// because it already holds mListData.
			if(mListAdapter == null){
				mListAdapter = new DepartmentAdapter(MyQuestionActivity.this, mListData);
				pullListView.setAdapter(mListAdapter);
			}else{
				mListAdapter.notifyDataSetChanged();
			}

			if(refresh){
				pullListView.onDropDownComplete("加载完成！");//更新下拉刷新完成界面
				Time t=new Time();
				t.setToNow(); // 取得系统时间。
				// Time.month counts from 0, hence the +1 before showing the month.
				pullListView.setHeaderSecondText("最后更新于 "+(t.month+1)+"-"+t.monthDay+" "+t.hour+":"+t.minute);
			}
			// This check runs after the adapter update, so an empty result shows an empty list
			// together with the message.
			if(mListData.size()<=0){
				Toast.makeText(MyQuestionActivity.this, "您没有参加任何问政提出问题", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	/*
	 * PullToLoadDataListVies的监听器
	 */
	private class ListViewOperationListener implements PullToLoadDataListView.OnDropDownListener, View.OnClickListener, AdapterView.OnItemClickListener{
		
		/**
		 * position is reduced by one to index mListData, so list position 1 maps to the first
		 * question. Every key read here must have been set by the parser, because toString is
		 * called on each value.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intentW=new Intent(MyQuestionActivity.this,MyQuestionMessageActivity.class);
			HashMap<String, Object> clickItem=mListData.get(position-1);
			intentW.putExtra("title",clickItem.get("title").toString());
			intentW.putExtra("interviewroomname",clickItem.get("interviewroomname").toString());
			intentW.putExtra("nickname",clickItem.get("nickname").toString());
			intentW.putExtra("begintime",clickItem.get("begintime").toString());
			intentW.putExtra("content",clickItem.get("content").toString());
			intentW.putExtra("responser",clickItem.get("responser").toString());
			intentW.putExtra("responsetime",clickItem.get("responsetime").toString());
			intentW.putExtra("responsecontent",clickItem.get("responsecontent").toString());
			startActivity(intentW);
			
		}
		
		/**
		 * Registered as the list's bottom listener. It advances to the next page and appends it,
		 * and ServerLoadData steps pager back if that request fails.
		 */
		@Override
		public void onClick(View v) {
			///当页面加载在pullToLoadDataListView底部后，设置页号，实现连点加载
            pager++;
    		ServerLoadData(false); 
		}

		/**
		 * Pull-down restarts from page 1 and asks for the list to be replaced and the header
		 * reset.
		 */
		@Override
		public void onDropDown() {
			//从第一页开始，刷新数据
			pager=1;
			ServerLoadData(true); 
		}
		
	}
	
	/**
	 * linback closes only this screen with a slide-out animation, while gohome hands over to
	 * SysExitUtil.FinishActivity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.linback://返回
				SysExitUtil.RemoveActivity(this);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
			break;
			case R.id.gohome://Home
				SysExitUtil.FinishActivity();
			break;
		}
	}
	
	/**
	 * Back is handled the same way as linback, and the key event is still passed on to super
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			SysExitUtil.RemoveActivity(this);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Removing the registration here also covers exits that did not go through linback or Back.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}

}
