/*
 * Shows the letters for the user guid stored in preferences as a paged, pull-to-refresh list
 * fetched from a SOAP service. ServerLoadData sends the user id with the page number and size. Its
 * callback either handles an empty reply inline or passes the XML to ShowServerData, which turns
 * each element into a map appended to mListData. The pager field is the shared page cursor: a
 * pull-down resets it to 1 and replaces the list, a bottom load raises it by one and appends, and
 * a failed bottom load lowers it again. Tapping a row opens that letter by its guid.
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

/**
 * 我的邮箱
 */
public class MyEmailActivity extends Activity implements View.OnClickListener
{
	private PullToLoadDataListView pullListview;// 可上下拉刷新的view
	private DepartmentAdapter mListAdapter;// 该列表需要绑定的Adapter
	private ArrayList<HashMap<String,Object>> mListData;// 列表需要显示的数据,key值要定义
	private LinearLayout linBack;
	private ImageButton imgWirtEmial;
	/**
	 * User guid read once from shared preferences in onCreate, an empty string when absent; every
	 * page request sends it as userId.
	 */
	private String myguid;
	/**
	 * One-based number of the last page requested; the "has more" check multiplies it by
	 * pagerSize.
	 */
	private int pager;
	/**
	 * Fixed at 20 rows per request.
	 */
	private int pagerSize;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myemailactivity);
		SysExitUtil.AddActivity(MyEmailActivity.this);
		mListData = new ArrayList<HashMap<String,Object>>();
		myguid = SpUtils.getString(MyEmailActivity.this, "user_guid", "");
		pager = 1;
		pagerSize = 20;
		InitView();
		// The first load is not a refresh, so nothing is cleared and the pull header is not
		// touched; pager is 1 at this point.
		ServerLoadData(false);
	}

	private void InitView()
	{
		linBack = (LinearLayout)findViewById(R.id.linback);
		linBack.setOnClickListener(this);
		imgWirtEmial = (ImageButton)findViewById(R.id.imgwirtemial);
		imgWirtEmial.setOnClickListener(this);
		pullListview = (PullToLoadDataListView)findViewById(R.id.myemail);
		ListViewOperationListener listListener = new ListViewOperationListener();
		// One listener object serves pull-down, bottom load and item taps, so all three share this
		// activity's pager and mListData.
		pullListview.setOnDropDownListener(listListener);
		pullListview.setOnBottomListener(listListener);
		pullListview.setOnItemClickListener(listListener);
	}

	/**
	 * refresh true means a pull-down: the list is cleared before new rows go in and the header is
	 * told the pull is done; false means the first load or a load-more, which appends. The
	 * progress dialog shown here is dismissed at the end of the callback in every branch.
	 */
	private void ServerLoadData(final boolean refresh)
	{
		ProgressDialogUtils.showProgressDialog(MyEmailActivity.this, "正在获取数据...");
		HashMap<String,String> properties = new HashMap<String,String>();
		properties.put("userId", myguid);
		properties.put("pageIndex",String.valueOf(pager));
		properties.put("pageSize",String.valueOf(pagerSize));
		WebServiceHelper.callWebService("http://govmail.example/JZProjectWebService/WebService/ZFXXWebService.asmx","GetQAListByUserId",properties,new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result)
			{
				if(result != null)
				{
					String Result = result.getProperty("GetQAListByUserIdResult").toString();
					// The service's empty result comes back as the text "anyType{}", so this
					// branch means the requested page had no letters.
					if(Result.equals("anyType{}"))
					{
						//没有数据
						if(refresh)
						{
							mListData.clear();
						}
						// Fewer rows than full pages means the last page came back short, so the
						// footer stops offering more: pager 2 with 35 rows gives 35 < 40, no more,
						// while 40 rows keeps it on.
						if(mListData.size()<pager*pagerSize)
						{
							pullListview.setHasMore(false);
							pullListview.onBottomComplete();
						}
						else
						{
							pullListview.setHasMore(true);
							pullListview.onBottomComplete();
						}

						// The adapter is created once over mListData and afterwards only notified,
						// since it holds the same list that is cleared and appended here.
						if(mListAdapter==null)
						{
							mListAdapter = new DepartmentAdapter(MyEmailActivity.this,mListData);
							pullListview.setAdapter(mListAdapter);
						}
						else
						{
							mListAdapter.notifyDataSetChanged();
						}

						if(refresh)
						{
							pullListview.onDropDownComplete("加载完成！");
							Time t = new Time();
							t.setToNow();
							// Time.month is zero-based, hence the +1 in the "last updated" label.
							pullListview.setHeaderSecondText("最后更新于 "+(t.month+1)+"-"+t.monthDay+" "+t.hour+":"+t.minute);
						}
						// This toast shows whenever a page comes back empty, including a load-more
						// past the last page.
						Toast.makeText(MyEmailActivity.this,"您没有发送或回复的信件",Toast.LENGTH_SHORT).show();
					}
					else
					{
						ShowServerData(Result,refresh);
					}
				}
				else
				{
					Toast.makeText(MyEmailActivity.this,"获取数据失败！",Toast.LENGTH_SHORT).show();
					// A failed load-more goes back to the page on screen, and the header and footer
					// leave their loading state so the user can try again.
					if(!refresh && pager>1)
					{
						pager--;
					}
					pullListview.onBottomComplete();
					if(refresh)
					{
						pullListview.onDropDownComplete();
					}
				}
				if(ProgressDialogUtils.isShow())
				{
					ProgressDialogUtils.dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Merges the service's XML into mListData, then updates footer, adapter and header as the
	 * empty branch does. Any exception, such as one from a malformed reply, is only printed.
	 */
	private void ShowServerData(String result,final boolean refresh)
	{
		try
		{
			if(refresh)
			{
				mListData.clear();
			}
			HashMap<String,Object> itemData = null;
			InputStream InputStreamXml;
			InputStreamXml = new ByteArrayInputStream(result.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(InputStreamXml, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				switch (event)
				{
					case XmlPullParser.START_TAG:
						// Each element tag opens a new row map; the attribute tags inside fill it
						// and the matching end tag adds it to the list.
						if("element".equals(pullParser.getName()))
						{
							itemData = new HashMap<String,Object>();
						}
						if("attribute".equals(pullParser.getName()))
						{
							// The id attribute picks the map key and nextText returns the tag's
							// text, moving to its end tag. Some keys are renamed: DutyPerson is
							// stored as "interviewroomname" and ReceiveDate as "begintime".
							if(pullParser.getAttributeValue(null, "id").equals("GUID"))
							{
								itemData.put("guid", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("Title"))
							{
								itemData.put("title", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("DutyPerson"))
							{
								itemData.put("interviewroomname", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("ReceiveDate"))
							{
								itemData.put("begintime", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("content"))
							{
								itemData.put("content", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("responsecontent"))
							{
								itemData.put("responsecontent", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("responser"))
							{
								itemData.put("responser", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("responsetime"))
							{
								itemData.put("responsetime", pullParser.nextText());
							}
							else if(pullParser.getAttributeValue(null, "id").equals("nickname"))
							{
								itemData.put("nickname", pullParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("element".equals(pullParser.getName()))
						{
							mListData.add(itemData);
						}
						break;
				}
				event = pullParser.next();
			}
			
			if(mListData.size()<pager*pagerSize)
			{
				pullListview.setHasMore(false);
				pullListview.onBottomComplete();
			}
			else
			{
				pullListview.setHasMore(true);
				pullListview.onBottomComplete();
			}

			if(mListAdapter==null)
			{
				mListAdapter = new DepartmentAdapter(MyEmailActivity.this,mListData);
				pullListview.setAdapter(mListAdapter);
			}
			else
			{
				mListAdapter.notifyDataSetChanged();
			}

			if(refresh)
			{
				pullListview.onDropDownComplete("加载完成！");
				Time t = new Time();
				t.setToNow();
				pullListview.setHeaderSecondText("最后更新于 "+(t.month+1)+"-"+t.monthDay+" "+t.hour+":"+t.minute);
			}
			// A refresh that yields no rows gives the same toast as an empty reply.
			if (mListData.size()<=0)
			{
				Toast.makeText(MyEmailActivity.this,"您没有发送或回复的信件",Toast.LENGTH_SHORT).show();
			}
						
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	 @Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		 	case R.id.linback:
			// Unregisters from SysExitUtil before finishing so its list no longer holds this
			// activity.
			SysExitUtil.RemoveActivity(MyEmailActivity.this);
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_rigth);
			break;
		 	case R.id.imgwirtemial:
			Intent intent = new Intent(MyEmailActivity.this,GovermentEmail.class);
			// "CurrentItem" is passed as a string: "1", the write-a-letter tab.
			intent.putExtra("CurrentItem", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private class ListViewOperationListener implements PullToLoadDataListView.OnDropDownListener,View.OnClickListener,AdapterView.OnItemClickListener
	{
		@Override
		public void onDropDown()
		{
			// A pull-down always restarts from the first page.
			pager = 1;
			ServerLoadData(true);
		}
		@Override
		public void onClick(View v)
		{
			// The page number is advanced before the request is sent, and lowered again if it fails.
			pager++;
			ServerLoadData(false);
		}
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			// Row positions are one ahead of mListData indexes, so position 1 is the first letter.
			HashMap bhm = mListData.get(position-1);
			Intent intent = new Intent(MyEmailActivity.this, EmailMessageActivity.class);
			intent.putExtra("letterguid",bhm.get("guid").toString());
			// The letter screen gets the row's guid and the fixed status "公开".
			intent.putExtra("status", "公开");
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is handled like the back link: unregister, finish and slide out to the right.
			SysExitUtil.RemoveActivity(MyEmailActivity.this);
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_rigth);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Unregistering here too covers an activity that ends without the back link or back key.
		SysExitUtil.RemoveActivity(MyEmailActivity.this);
	}
}
