/*
 * An activity that shows a subscription web page in a WebView and adds native navigation,
 * downloads, favourites and sharing on top of it. When the GUID extra is empty it loads the URL
 * extra directly. Otherwise it asks a SOAP web service for the column's path, keeps the id after
 * the last "=" in each comma-separated part, and builds an index address from those ids in reverse
 * order. Link clicks go through the WebViewClient: apk markers open native screens, office and pdf
 * links are also downloaded, and pages with a numeric file name fetch article details for the
 * favourite and share menu. The back button and the back key share the flag, bpop and book_url
 * state to decide how far to go back.
 */
package com.fenlerix.android.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.adapter.ActionItem;
import com.fenlerix.android.adapter.TitlePopup;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.MyApplication;
import com.fenlerix.android.utils.NetworkUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.zhengwumoblie.GovermentEmail;
import com.fenlerix.android.zhengwumoblie.NewPolitics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 定阅平台
 */
public class DingYueWebView extends Activity implements View.OnClickListener {
		private MyApplication mapp;
		private String d_Url;
		private String guid;
		private LinearLayout linback;
		private Button but_home;
		private WebView webview;
		private List<String> list_url;
		private String web_title;
		private TextView text_title;
		private String book_url; 
		private String url_name; 
		private String url_index = "";
		/**
		 * True while no article menu is shown; set false when a numeric article page opens, and
		 * set back to true (menu hidden, home button shown) by either back path.
		 */
		private boolean bpop;
		private Button but_youshangcaidan;
		private TitlePopup titlePopup;
		
		   /**
		    * Counts numeric article pages opened since the last back; at 2 or more a back press
		    * jumps three history entries instead of one.
		    */
		   private int flag = 0;   // 判断浏览器是否重定向
		   /**
		    * Raised by one per intercepted link that has a hit-test result and reset to 1 by the
		    * back button only.
		    */
		   private int mflag=1;   // 判断浏览器是否重定向
		   /**
		    * Filled only on the direct-URL path and loaded by InitWebview in place of the built
		    * index address.
		    */
		   private String mUrl;
		   
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			  setContentView(R.layout.dingyuewebview);
				SysExitUtil.AddActivity(this);
			Intent intent = getIntent();
			guid = intent.getStringExtra("GUID");
			web_title = intent.getStringExtra("WEBTITLE");
			list_url = new ArrayList<String>();
			bpop = true;
			
			InitView();
			
			mapp = (MyApplication) getApplication();
			
			// The GUID extra must be present: an empty value chooses the direct URL path, and any
			// other value chooses the web service lookup.
			if(!guid.equals("")){
				if (NetworkUtils.isConnected(this)) {
					// Without a network nothing is requested or loaded; only a toast appears.
					ServerLoadData();
				}
				else {
					Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
				}
			}else{
				mUrl = intent.getStringExtra("URL");
				InitWebview();
			}
			
		}
		
		/**
		 * 初始化控件
		 */
		private void InitView(){
			
			linback = (LinearLayout) findViewById(R.id.linback);
			linback.setOnClickListener(this);
			but_home = (Button) findViewById(R.id.bar_home);
			but_home.setOnClickListener(this);
			
			webview = (WebView) findViewById(R.id.dingyue_webview);
			
			but_youshangcaidan = (Button) findViewById(R.id.youshangcaidan);
			but_youshangcaidan.setOnClickListener(this);
			
			text_title = (TextView) findViewById(R.id.bar_title);
			text_title.setText(web_title);
		}
		
		//获得web地址
	    private void ServerLoadData() {
	    	
	    	HashMap<String, String> m = new HashMap();
			m.put("columnGuid", guid);
			m.put("userCode", "qdzww");
			
			WebServiceHelper.callWebService("http://203.0.113.10:9100/CMSMobileService/WebService/CMSCordovaService.asmx", "GetColumnInfoByGuid", m, new WebServiceHelper.WebServiceCallBack() {

				@Override
				public void callBack(SoapObject result) {
					if(result!=null){
						// The property holds an XML string, which is parsed below with a pull
						// parser read from its UTF-8 bytes.
						String Result = result.getProperty("GetColumnInfoByGuidResult").toString();
						
						try {
							XmlPullParser xmlPullParser = Xml.newPullParser();
							InputStream InputStreamXml = new ByteArrayInputStream(Result.getBytes("UTF-8"));
							xmlPullParser.setInput(InputStreamXml, "UTF-8");
							
							int eventType = xmlPullParser.getEventType();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								String nodeName = xmlPullParser.getName();
								
								switch (eventType) {
								case XmlPullParser.START_TAG:

									  // Only the text of path elements is kept; if several appear,
									  // the last one wins.
									  if(nodeName.equals("path"))  
			                          {  
										  d_Url = xmlPullParser.nextText();  
			                       }  
									 break;
								case XmlPullParser.END_TAG: 
									break;
								default:
									break;
								}
								eventType = xmlPullParser.next();
							}
							
							   String temp[];
							   // If the reply has no path element, d_Url is still null here. The
							   // exception is caught below, no page is loaded and the failure is shown.
							   temp = d_Url.split(",");
							   for(int i = 0; i < temp.length; i++)
							   {
								   // Each part keeps the text after its last "="; for example
								   // "a=12,b=345" gives ["12", "345"]. A part with no "=" is kept
								   // whole, because lastIndexOf returns -1.
								   list_url.add(temp[i].substring(temp[i].lastIndexOf("=") + 1, temp[i].length()));
							   }
							   
							   // Called only after parsing succeeds, so list_url is already filled
							   // when the index address is built from it.
							   InitWebview();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DingYueWebView.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(DingYueWebView.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					}
			
					
				}
			});
	    }
	    
	    private void InitWebview(){
	    	  webview.setWebViewClient(new WebViewClient() {
	    	    	@Override
	    	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	    		// The order of these tests matters: "?apk=11" and "?apk=12" come before
	    	    		// the looser "apk=1", and "?apk=21" before "?apk=2", because
	    	    		// contains("?apk=2") also matches "?apk=21". Marker URLs open a native
	    	    		// screen and are never loaded in the WebView.
	    	    		if(url.contains("?apk=11")){
	    	    			Intent intent = new Intent(DingYueWebView.this,NewPolitics.class);
	    	    			intent.putExtra("CurrentItem", "0");
	    	    			startActivity(intent);
	    	    		}else if(url.contains("?apk=12")){
	    	    			Intent intent = new Intent(DingYueWebView.this,NewPolitics.class);
	    	    			intent.putExtra("CurrentItem", "1");
	    	    			startActivity(intent);
	    	    		}else if(url.contains("?apk=21")){
	    	    			Intent intent = new Intent(DingYueWebView.this,GovermentEmail.class);
	    	    			intent.putExtra("CurrentItem", "1");
	    	    			// The shared Constants are set before the screen starts; both back
	    	    			// paths and the home button set D_Goverment back to 0.
	    	    			Constants.GovermentCurrentItem = 1;
	    	    			Constants.D_Goverment = 1;
	    	    			startActivity(intent);
	    	    		}else if(url.contains("?apk=2")){
	    	    			Intent intent = new Intent(DingYueWebView.this,GovermentEmail.class);
	    	    			intent.putExtra("CurrentItem", "0");
	    	    			Constants.GovermentCurrentItem = 0;
	    	    			Constants.D_Goverment = 1;
	    	    			startActivity(intent);
	    	    		}else if(url.contains("apk=1")){
							Intent intent = new Intent(DingYueWebView.this,NewPolitics.class);
							intent.putExtra("CurrentItem", "0");
							startActivity(intent);
						}else{
	    	    		WebView.HitTestResult hit = view.getHitTestResult();
	  	          	  if (hit != null) {
	  	          	   mflag = mflag +1;
	  	          	  }
	  	          	     // Kept for the back logic, the download request, the favourite record and
	  	          	     // the share text.
	  	          	     book_url = url;
	  	          	     
	  	          	     url_name = url.substring(url.lastIndexOf("/") + 1 ,url.length());
	  	                 url_index=url_name.substring(url_name.indexOf(".")+1, url_name.length());
	  	                 
	  	                 // Cuts the name down to the part before the first dot and removes spaces,
	  	                 // so "12345.html" becomes "12345"; a name without a dot becomes empty.
	  	                 if(url_name.length()>0&&url_name.indexOf(".")>=0)
	  	                 {
	  	                	 url_name = url_name.substring(0, url_name.indexOf("."));
	  	                	 url_name = url_name.replaceAll(" ", "");
	  	                 }
	  	                 else
	  	                 {
	  	                	 url_name = "";
	  	                 }
	  	                 // A numeric name marks an article page: the menu button is shown, bpop is
	  	                 // cleared, and the article's guid and title are requested using that
	  	                 // name.
	  	                 if(url_name != null && !url_name.equals("") && MyWebView.IsNumeric(url_name))
	  		              {
	  	                	 flag = flag +1;
	  	                	 
	  		 	            titlePopup = new TitlePopup(DingYueWebView.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	  		 	            titlePopup.setItemOnClickListener(onitemclick);
	  		 	            but_youshangcaidan.setVisibility(View.VISIBLE);
	  		 	            but_youshangcaidan.setBackgroundDrawable(getResources().getDrawable(R.drawable.youshangcaidan1));
	  		              	bpop = false;
	  	                	 WebFavoritesArticles();
	  		              }
	  	          	     //开启下载 
  	                     if(url_index.equalsIgnoreCase("doc") || url_index.equalsIgnoreCase("xls") 
  	   	                      || url_index.equalsIgnoreCase("xlsx") || url_index.equalsIgnoreCase("docx")
  	   	                      || url_index.equalsIgnoreCase("pdf"))
  	                     {
  	                    	 // The document is queued with DownloadManager and is still loaded in
  	                    	 // the WebView below; the notification stays visible once the download
  	                    	 // completes.
  	                    	 DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);    
                             Uri uri = Uri.parse(book_url);   
                             DownloadManager.Request request = new DownloadManager.Request(uri);    
                             request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  
                             // The file is saved under Downloads with its whole name, extension included.
                             String file_name = book_url.substring(book_url.lastIndexOf("/") + 1);
                             request.setDestinationInExternalPublicDir(    
                                      Environment.DIRECTORY_DOWNLOADS, file_name);    
                             request.setVisibleInDownloadsUi(true); 
                             request.setTitle(file_name);  
                             request.setDescription(file_name);  
                             request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                             downloadManager.enqueue(request);
  	                     } 
	  	          	    // The URL is loaded by hand and true is returned, so every link stays
	  	          	    // inside this WebView.
	  	          	    view.loadUrl(url);
						}
	    	    		return true;
	    		
	    	    	}
					@Override
					public void onPageFinished(WebView view, String url) {
					};
	    	    });
	    	
	    	
	    	// Creates the cache folder on external storage if needed; the cache mode set below
	    	// still fetches pages from the network only.
	    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	File file = new File(path+"/GovernmentMobile/web");
			if(!file.exists()){
				file.mkdirs();
				
			}
			//设置WebView的缓存路径
			webview.getSettings().setAppCachePath(path+"/GovernmentMobile/web");
			
	    	webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置webview的缓存模式，这里设置仅从网络获取  
	        webview.getSettings().setJavaScriptEnabled(true);//设置支持javasript脚本  
	        webview.getSettings().setBuiltInZoomControls(true);//设置支持缩放控件  
	        webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			 // Ids are appended last-first; a list of ["12", "345"] gives the base address +
			 // "/n345/n12/index.html".
			 if(!guid.equals("")){
				 String web_wrl = "http://m.govsite.example";
				   for(int i = 0; i < list_url.size(); i++)
				   {
					   web_wrl = web_wrl+"/n"+list_url.get(list_url.size()-(i+1));
				   }
				   web_wrl = web_wrl + "/index.html";
					 webview.loadUrl(web_wrl);  
			 }else{
				 webview.loadUrl(mUrl);  
			 }
	    }
		
	
		/**
		 * Builds a fresh popup on each menu press, so the favourite item comes first and share
		 * second; the label passed in names the first item.
		 */
		private void initPopupData(String factory) {
			titlePopup = new TitlePopup(DingYueWebView.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titlePopup.setItemOnClickListener(onitemclick);

			titlePopup.addAction(new ActionItem(DingYueWebView.this, factory, R.drawable.shoucang));
			titlePopup.addAction(new ActionItem(DingYueWebView.this, "分享", R.drawable.share));

		}

		  private TitlePopup.OnItemOnClickListener onitemclick = new TitlePopup.OnItemOnClickListener() {
				@Override
				public void onItemClick(ActionItem item, int position) {			
					// Positions follow the order of addAction in initPopupData: 0 adds a
					// favourite, 1 shares.
					if(position==0)
					{
						AddCollectDataInfo();
					}else if(position==1)
					{
						   Intent intent=new Intent(Intent.ACTION_SEND);
			                intent.setType("text/plain");
			                // The share text is the article title and URL; the title is empty
			                // until WebFavoritesArticles gets a reply for this page.
			                intent.putExtra(Intent.EXTRA_TEXT, title+"\n"+book_url);
			                startActivity(Intent.createChooser(intent, "分享"));
					}
				}
		  };    
		  
		  /**
		   * Filled from the article details reply; the favourite and share actions read w_guid and
		   * title.
		   */
		  private String w_guid = "";
		  private String title = "";
		  private String summary = "";
		  private String publishdate = "";
		  
		   /**
		     * 获取word文档详细信息
		     */
		    private void WebFavoritesArticles() {
		    	
				// 上一篇文章的信息不留给这一篇的收藏和分享
				w_guid = "";
				title = "";
				HashMap<String, String> m = new HashMap();
				// The numeric file name of the page is sent as the document guid.
				m.put("strGuid", url_name);
				m.put("userCode", "qdzww");
				
				WebServiceHelper.callWebService("http://203.0.113.10:9100/CMSMobileService/WebService/CMSCordovaService.asmx","GetSiteDocumentInfo",m,new WebServiceHelper.WebServiceCallBack() {
	  			@Override
	  			public void callBack(SoapObject result) {
	  				if(result!=null){
	  					String Result = result.getProperty("GetSiteDocumentInfoResult").toString();
	  					
	  					// An "anyType" reply means the service returned no document. w_guid and title
	  					// then stay empty, as they were cleared before the call.
	  					if(Result.equals("anytype") || Result.equals("anyType"))
						{
	  						
						}else{
							try {
								
								XmlPullParser xmlPullParser = Xml.newPullParser();
								InputStream InputStreamXml = new ByteArrayInputStream(Result.getBytes("UTF-8"));
								xmlPullParser.setInput(InputStreamXml, "UTF-8");
								
								int eventType = xmlPullParser.getEventType();
								while (eventType != XmlPullParser.END_DOCUMENT) {
									String nodeName = xmlPullParser.getName();
									
									switch (eventType) {
									case XmlPullParser.START_TAG:

										  if(nodeName.equals("guid"))  
				                          {  
											  w_guid = xmlPullParser.nextText();  
				                          }else if(nodeName.equals("title"))  
				                          {  
											  title = xmlPullParser.nextText();  
				                          }else if(nodeName.equals("summary"))  
				                          {  
											  summary = xmlPullParser.nextText();
				                          }else if(nodeName.equals("publishdate"))  
				                          {  
											  publishdate = xmlPullParser.nextText();
				                          }else if(nodeName.equals("doccontent"))  
				                          {  
				                          }
										 break;
									case XmlPullParser.END_TAG: 
										break;
									default:
										break;
									}
									eventType = xmlPullParser.next();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	  					}

	  			}
	  		});

		    }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linback:
		           // With history, a single step back is taken unless two or more article pages
		           // were opened or the last link was the department page; in those cases it jumps
		           // back three entries. For example, two article clicks set flag to 2, so the
		           // next back skips three entries.
		           if (webview.canGoBack()) {    	        	     
	        	     if(!bpop)
	        	     {
	        	    	 url_name = "";
	        	    	 but_home.setVisibility(View.VISIBLE);
	        	    	 but_youshangcaidan.setVisibility(View.GONE);
	        	    	 bpop = true;
	        	     }
	        	     if (flag<2 && !book_url.equals("http://203.0.113.20/dept/deptIndex_getDept.html")){
	        	    	 webview.goBack();  			
	        	    	 }else {
	            			 webview.goBackOrForward(-3);
	            			 }
	        	     // Both counters restart after every back step, whichever branch ran.
	        	     mflag=1;
        	    	 flag=0;  	     

				}else{
					// With no history left, the activity unregisters, clears app data through
					// MyApplication, finishes and resets D_Goverment.
					SysExitUtil.RemoveActivity(DingYueWebView.this);
					MyApplication appcation = (MyApplication) getApplication();
	 				appcation.ClearAppDate();
					finish();
					Constants.D_Goverment = 0;
				}
				break;
			case R.id.bar_home:
				// Delegates to SysExitUtil.FinishActivity and resets the shared D_Goverment
				// marker.
				SysExitUtil.FinishActivity();
				Constants.D_Goverment = 0;
				break;
			case R.id.youshangcaidan:
		            initPopupData("收藏");
		            titlePopup.show(v);
				break;
			default:
				break;
			}
		}
		

		/**
		 * Shows a progress dialog, posts the favourite as an XML record and reports the result as
		 * a toast through the handler.
		 */
		private void AddCollectDataInfo() {
			ProgressDialogUtils.showProgressDialog(this, "正在添加收藏...");
			
			String strXML = "<root><elements des=\"收藏信息\">";
		
			// Each value is HTML-encoded so characters such as & and < cannot break the XML;
			// String.valueOf turns a null field into the text "null".
			strXML += "<element id=\"FileGuid\" des=\"文章ID\">" + TextUtils.htmlEncode(String.valueOf(w_guid)) + "</element>";
			strXML += "<element id=\"AdGuid\" des=\"用户ID\">" + TextUtils.htmlEncode(String.valueOf(SpUtils.getString(this, "user_guid", ""))) + "</element>";
			strXML += "<element id=\"fileTitle\" des=\"文章标题\">" + TextUtils.htmlEncode(String.valueOf(title)) + "</element>";
			strXML += "<element id=\"FileUrl\" des=\"文章路径\">" + TextUtils.htmlEncode(String.valueOf(book_url)) + "</element>";
			strXML += "</elements></root>";
			
			HashMap<String, String> m = new HashMap();
			m.put("docXmlInfo", strXML);
			m.put("usercode", "appmessage");
			
			WebServiceHelper.callWebService("http://203.0.113.30/messageNotification/WebService/MessageWebService.asmx", "AddCollectDataInfo", m, new WebServiceHelper.WebServiceCallBack() {
		  			@Override
		  			public void callBack(SoapObject result) {
		  				if(result!=null&&!result.equals("anytype") && !result.equals("anyType")){
		  					String Result = result.getProperty("AddCollectDataInfoResult").toString();
		  					
		  					if(Result.equals("anytype") || Result.equals("anyType"))
							{
		  						// Every outcome is posted as what 0 to the handler, which shows
		  						// the toast.
		  						Message msg = new Message();
		  						msg.obj = "收藏失败";
		  						msg.what = 0;
		  						handler.sendMessage(msg);
							}else{
								// Only a reply of exactly "1" counts as success; any other text
								// reports failure.
								if(!Result.equals("1"))
		  						{
									Message msg = new Message();
			  						msg.obj = "收藏失败";
			  						msg.what = 0;
			  						handler.sendMessage(msg);
		  						}else{
		  							Message msg = new Message();
			  						msg.obj = "收藏成功";
			  						msg.what = 0;
			  						handler.sendMessage(msg);
		  						}
							}
		  					}else{
		  						Message msg = new Message();
		  						msg.obj = "收藏失败";
		  						msg.what = 0;
		  						handler.sendMessage(msg);
		  					}

		  					// Reached after any of the outcomes, so the dialog is closed whether
		  					// the favourite succeeded or not.
		  					if(ProgressDialogUtils.isShow())
	          				{
	          					ProgressDialogUtils.dismissProgressDialog();
	          				}

		  			}
		  		});
			
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Mirrors the back button logic, but unlike it this path does not reset mflag.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& webview.canGoBack()) {      	        	     
        	     if(!bpop)
        	     {
        	    	 url_name = "";
        	    	 but_home.setVisibility(View.VISIBLE);
        	    	 but_youshangcaidan.setVisibility(View.GONE);
        	    	 bpop = true;
        	     }
        	     
        	     if (flag<2 && !book_url.equals("http://203.0.113.20/dept/deptIndex_getDept.html")){
        	    	 webview.goBack();  	    	
        	    	 }else {
            			 webview.goBackOrForward(-3);
            			 }
        	     flag=0;

				return true;
			}else
			{
				// only leaving the page releases the activity and app data
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SysExitUtil.RemoveActivity(DingYueWebView.this);
					MyApplication appcation = (MyApplication) getApplication();
	 				appcation.ClearAppDate();
				}
				
				return super.onKeyDown(keyCode, event);
			}
		}
		  /**
		   * Created with no looper argument while the activity is built, so toasts from web
		   * service callbacks are shown on the thread that built the activity.
		   */
		  public Handler handler = new Handler() {

			  @Override
			  public void handleMessage(Message msg) {
			   super.handleMessage(msg);
			   switch (msg.what) {
			   case 0:
				   Toast.makeText(DingYueWebView.this, (String)msg.obj,Toast.LENGTH_SHORT).show();
			   break;
			   default:
			   break;
			  }
			 }
			 
			};
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregisters the activity on every destroy, including after the back paths have
			// already removed it.
			SysExitUtil.RemoveActivity(DingYueWebView.this);
		}
	
}
