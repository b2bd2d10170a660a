/*
 * Lists the user's saved favorites from a SOAP service and lets them be opened or deleted.
 * GetCollectDataInfo fetches the favorites for the user guid and parses the XML reply into
 * DingyueMessage beans in listData. Results and errors reach the screen as Handler messages, where
 * what 0 shows a toast, 1 binds the list, 2 applies a delete result and 3 marks the list stale. A
 * long press asks for confirmation, calls the delete service for that row and posts the outcome as
 * what 2. onResume reloads the whole list only after what 3 has set isRefresh.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenlerix.android.adapter.ShouCangAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.bean.DingyueMessage;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webview.MyWebView1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MyFavoritesActivity extends Activity implements View.OnClickListener
{
	/**
	 * Points at the running instance from onCreate until onDestroy, and is null otherwise.
	 */
	public static MyFavoritesActivity activity = null;
	private LinearLayout linback;
	private Button but_home;
	private ListView listview_msg;
	private List<DingyueMessage> listData;
	private ShouCangAdapter adapter;
	/**
	 * Bean being filled by the parser; it is replaced at each elements start tag and added to
	 * listData at the matching end tag.
	 */
	private DingyueMessage msgBean;
	/**
	 * Set by handler message 3 and cleared by onResume when it reloads.
	 */
	private boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavoritesactivity);
		SysExitUtil.AddActivity(MyFavoritesActivity.this);
		GetCollectDataInfo();
		listData = new ArrayList<DingyueMessage>();
		activity = this;
		InitView();
	}
	
	private void InitView()
	{
		linback = (LinearLayout)findViewById(R.id.linback);
		linback.setOnClickListener(this);
		
		but_home = (Button)findViewById(R.id.gohome);
		but_home.setOnClickListener(this);
		
		listview_msg = (ListView)findViewById(R.id.list_shoucang);
	}
	
	/**
	 * Binds the adapter and both click listeners only when there are favorites; with an empty list
	 * the view gets neither from here.
	 */
	private void InitListView()
	{
		if(listData.size()>0)
		{
			adapter = new ShouCangAdapter(this,listData);
			listview_msg.setAdapter(adapter);
			
			listview_msg.setOnItemClickListener(onItemClick);
			listview_msg.setOnItemLongClickListener(onItemLongClick);
			
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linback:
			SysExitUtil.RemoveActivity(MyFavoritesActivity.this);
			MyFavoritesActivity.this.finish();
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			break;
		case R.id.gohome:
			// The home button calls SysExitUtil.FinishActivity rather than finishing just this
			// screen.
			SysExitUtil.FinishActivity();
			break;
		default:
			break;
		}
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3)
		{
			Intent intent = new Intent(MyFavoritesActivity.this,MyWebView1.class);
			// arg2 is used directly as the listData index.
			intent.putExtra("WEBURL", listData.get(arg2).GetUrl());
			intent.putExtra("WEBTITLE","我的收藏");
			intent.putExtra("guid", listData.get(arg2).GetGuid());
			intent.putExtra("mtitle", listData.get(arg2).GetTitle());
			// The title is sent twice, as mtitle and as summary.
			intent.putExtra("summary", listData.get(arg2).GetTitle());
			intent.putExtra("publishdate",listData.get(arg2).GetPublishdate());
			MyFavoritesActivity.this.startActivity(intent);
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0,View arg1,int arg2,long arg3)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoritesActivity.this);
			// The row index is captured at long-press time and later used both for the request and
			// for removing the row.
			final int postion = arg2;
			builder.setMessage("删除收藏")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id)
				        {
				        	ProgressDialogUtils.showProgressDialog(MyFavoritesActivity.this, "正在删除，请稍后…");
				        	HashMap<String,String> properties = new HashMap<String,String>();
				    		properties.put("fileGuid", listData.get(postion).GetGuid());
				    		// The favorite is named by its guid and the user by the guid in shared
				    		// preferences, empty if unset.
				    		properties.put("adGuid", SpUtils.getString(MyFavoritesActivity.this, "user_guid", ""));
				    		properties.put("usercode","appmessage");
				    		WebServiceHelper.callWebService("http://203.0.113.10/messageNotification/WebService/MessageWebService.asmx", "DeleteCollectDataInfo", properties, new WebServiceHelper.WebServiceCallBack() {
				    			@Override
				    			public void callBack(SoapObject result)
				    			{
				    				if(ProgressDialogUtils.isShow())
				    				{
				    					ProgressDialogUtils.dismissProgressDialog();
				    				}
				    				// a failed call counts as a failed delete
				    				String Result = result != null ? result.getProperty("DeleteCollectDataInfoResult").toString() : "";
				    				Bundle bundle = new Bundle();
									bundle.putString("status", Result);
									bundle.putInt("postion", postion);
									Message msg = new Message();
									msg.setData(bundle);
									// What 2 carries the service's status and the captured row
									// index in the bundle; the handler treats status "1" as
									// success.
									msg.what = 2;
									handler.sendMessage(msg);
				    			}
				    		});
				            // The confirm dialog closes at once while the progress dialog stays
				            // until the callback.
				            dialog.cancel();
				        }
				   }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id)
				        {
				            dialog.cancel();
				        }
				    }).setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to that looper
	 * and messages sent to it are handled there.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				if(ProgressDialogUtils.isShow())
				{
					ProgressDialogUtils.dismissProgressDialog();
				}
				Toast.makeText(MyFavoritesActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if(ProgressDialogUtils.isShow())
				{
					ProgressDialogUtils.dismissProgressDialog();
				}
				InitListView();
				break;
			case 2:
				Bundle bundle = msg.getData();
				// Any other status, including the empty string sent after a failed call, counts as
				// a failed delete and leaves the list unchanged.
				if(bundle.getString("status").equals("1"))
				{
					// Removes by index, so the list must still be in the order it had when the row
					// was long-pressed.
					listData.remove(bundle.getInt("postion"));
					adapter.UpdataItem(listData);
					adapter.notifyDataSetChanged();
					Toast.makeText(MyFavoritesActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MyFavoritesActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 3:
				// Only flags a reload; the fetch itself happens on the next onResume.
				isRefresh = true;
				break;
			}
		}
	};
	
	/**
	 * Sends empty search title, page size and page index with a fixed usercode. Every outcome ends
	 * in a handler message that also dismisses the progress dialog.
	 */
	private void GetCollectDataInfo()
	{
		ProgressDialogUtils.showProgressDialog(MyFavoritesActivity.this, "正在获取数据，请稍后…");
		HashMap<String,String> properties = new HashMap<String,String>();
		properties.put("searchTitle", "");
		properties.put("adGuid",SpUtils.getString(MyFavoritesActivity.this, "user_guid", ""));
		properties.put("pageSize","");
		properties.put("pageIndex","");
		properties.put("usercode","appmessage");
		WebServiceHelper.callWebService("http://203.0.113.10/messageNotification/WebService/MessageWebService.asmx", "GetCollectDataInfo", properties, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result)
			{
				if (result!=null&&!result.equals("")&&!result.equals("anytype")&&!result.equals("anyType"))
				{
					String Result = result.getProperty("GetCollectDataInfoResult").toString();
					// The service's empty result comes back as "anyType{}" and is reported as a
					// failed load, like a null result.
					if (Result.equals("anytype")||Result.equals("anyType{}")||Result.equals(""))
					{
						Message msg1 = new Message();
						msg1.obj = "获取收藏数据失败";
						msg1.what = 0;
						handler.sendMessage(msg1);
					}
					else
					{
						// A result of "-1" means the user has no favorites: the list is emptied
						// and the adapter created or refreshed at once, without the click
						// listeners InitListView would add.
						if(Result.equals("-1"))
						{
							Message msg1 = new Message();
							msg1.obj = "没有收藏信息";
							msg1.what = 0;
							handler.sendMessage(msg1);
							listData.clear();
							if(adapter==null)
							{
								adapter = new ShouCangAdapter(MyFavoritesActivity.this,listData);
								listview_msg.setAdapter(adapter);
							}
							else
							{
								adapter.UpdataItem(listData);
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							try
							{
								// The list is replaced, not appended, since this call sends no
								// page number.
								listData.clear();
								InputStream InputStreamXml = new ByteArrayInputStream(Result.getBytes("UTF-8"));
								XmlPullParser pullParser = Xml.newPullParser();
								pullParser.setInput(InputStreamXml, "UTF-8");
								int event = pullParser.getEventType();
								while (event != XmlPullParser.END_DOCUMENT) 
								{
									switch (event)
									{
										case XmlPullParser.START_TAG:
											// Here the row wrapper is "elements" and its fields
											// are "element" tags with an id attribute; nextText
											// returns each field's text and moves past its end
											// tag.
											if("elements".equals(pullParser.getName()))
											{
												msgBean = new DingyueMessage();
											}
											if("element".equals(pullParser.getName()))
											{
												if(pullParser.getAttributeValue(null, "id").equals("FileGuid"))
												{
													msgBean.SetGuid(pullParser.nextText().toString());
												}
												else if(pullParser.getAttributeValue(null, "id").equals("AdGuid"))
												{
													msgBean.setUserGuid(pullParser.nextText().toString());
												}
												else if(pullParser.getAttributeValue(null, "id").equals("fileTitle"))
												{
													msgBean.SetTitle(pullParser.nextText().toString());
												}
												else if(pullParser.getAttributeValue(null, "id").equals("FileUrl"))
												{
													msgBean.SetUrl(pullParser.nextText().toString());
												}
												else if(pullParser.getAttributeValue(null, "id").equals("subTime"))
												{
													msgBean.SetPublishdate(pullParser.nextText().toString());
												}
											}
											break;
										case XmlPullParser.END_TAG:
											if("elements".equals(pullParser.getName()))
											{
												listData.add(msgBean);
											}
											break;
									}
									event = pullParser.next();
								}
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
							catch (XmlPullParserException e)
							{
								e.printStackTrace();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}catch (Exception e)
							{
								e.printStackTrace();
							}
							// Sent even after a parse exception, so the dialog closes and any rows
							// parsed before the error are shown.
							handler.sendEmptyMessage(1);
						}
					}
				}
				else
				{
					Message msg1 = new Message();
					msg1.obj = "获取收藏数据失败";
					msg1.what = 0;
					handler.sendMessage(msg1);
				}
			}
		});
	}
	@Override
	public void onResume()
	{
		super.onResume();
		if(isRefresh)
		{
			// Cleared before the call so one flag gives only one reload.
			isRefresh = false;
			GetCollectDataInfo();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cleared so the static field does not keep a destroyed activity.
		activity = null;
		
		SysExitUtil.RemoveActivity(MyFavoritesActivity.this);
	}
}
