/*
 * Shows a web article, and when the link names a numeric article, adds a bottom bar for text size,
 * favoriting and sharing. onCreate and every intercepted link take l_num from the last path
 * segment. A numeric l_num starts two SOAP calls: one fills contentTitle and shows the bar, the
 * other sets the favorite icon. Tapping favorite posts l_num, the user GUID, contentTitle and
 * murl, and the result comes back through handler as a toast. The saved webtextsize is applied
 * after each page through doZoom, and the "stub" bridge lets same-origin pages read the user GUID
 * or ask for login.
 */
package com.fenlerix.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webmethod.WebMethod;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class LoadCordovaUrl extends Activity implements View.OnClickListener{
	private TextView textTitle;
	private LinearLayout linBack;//返回
	private String murl;	// 加载的url
	private WebView webview;// webview控件
	private String mtitle;
	private ImageView topimg;//获取文章信息图片
	/**
	 * Last path segment of murl without its extension; both favorite services receive it as the
	 * article number.
	 */
	private String l_num;//URL文章序号
	/**
	 * Filled in asynchronously by WebFavoritesArticles; it stays null until that reply is parsed.
	 */
	private String contentTitle;
	private LinearLayout llbottom;
	//文章字体大小,收藏,分享
	private LinearLayout linfont,linkeep,linshare;
	private ImageView imgcollect;
	// 当前主框架页面地址：WebViewClient 在主线程写，js接口在另一线程读
	private volatile String currentUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadcordovaurlwebview);
		try {
			Intent intent = getIntent();
			murl = intent.getStringExtra("linkurl");// 获取传递进来的url地址
			mtitle = getIntent().getStringExtra("title");//获取title
			// Views are bound and the first load starts before l_num is derived, so a failure
			// below still leaves the page showing.
			InitView();// 加载url地址
			// For .../news/12345.html, taking the text after the last '/' gives "12345.html", and
			// the text before the last '.' gives "12345". A segment with no '.' makes substring
			// throw; the catch swallows it and the article bar stays hidden.
			l_num = murl.substring(murl.lastIndexOf("/")+1, murl.length());
			l_num = l_num.substring(0, l_num.lastIndexOf("."));
			if (SysExitUtil.IsNumeric(l_num)) {//如果l_num是数字，获取文章标题
				llbottom.setVisibility(View.VISIBLE);
				topimg.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.GONE);
				WebFavoritesArticles(l_num);
				VerifyWebIsCollect(l_num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void InitView()throws Exception{
		topimg = (ImageView)findViewById(R.id.topimg);
		webview = (WebView) findViewById(R.id.webview);
		imgcollect = (ImageView)findViewById(R.id.imgcollect);
		webview.getSettings().setJavaScriptEnabled(true);// 支持js
		webview.getSettings().setCacheMode(webview.getSettings().LOAD_NO_CACHE);
		webview.getSettings().setBuiltInZoomControls(true);  
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
		webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		WebViewClient wvc = new WebViewClient() {
			// 当点击链接时,希望覆盖而不是打开新窗口
			@SuppressLint("DefaultLocale")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// murl follows every tapped link, including links handed to external apps, so
				// sharing and favoriting use the most recent link.
				murl = url;
				l_num = url.substring(url.lastIndexOf("/")+1, url.length());
				// Unlike onCreate, a segment without a dot is kept whole, so .../123 yields 123.
				l_num = l_num.contains(".") ? l_num.substring(0, l_num.lastIndexOf(".")) : l_num;
				if (SysExitUtil.IsNumeric(l_num)) {//如果l_num是数字，获取文章标题
					try {
						// The bottom bar is not shown here; WebFavoritesArticles reveals it once
						// its reply is parsed.
						topimg.setVisibility(View.VISIBLE);
						textTitle.setVisibility(View.GONE);
						WebFavoritesArticles(l_num);
						VerifyWebIsCollect(l_num);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Text after the last '.'; for example, report.PDF gives PDF, which is compared
				// below without regard to case.
				String suffix = url.substring(url.lastIndexOf(".") + 1,url.length());
				if (url.contains("http://bsfw.qingdao.gov.cn/rcservice")
						|| url.contains("http://data.qingdao.gov.cn/data/mobile/download.htm")
						|| url.contains("http://data.qingdao.gov.cn/rcserver/")
						|| suffix.equalsIgnoreCase("doc")
						|| suffix.equalsIgnoreCase("xls")
						|| suffix.equalsIgnoreCase("xlsx")
						|| suffix.equalsIgnoreCase("docx")
						|| suffix.equalsIgnoreCase("pdf")) {//目录服务及文档
					//交给系统打开该链接
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}	
				else {					
					currentUrl = url;
					view.loadUrl(url);
				}
				// Always consumed: the WebView never follows a link on its own, and the else
				// branch loads it explicitly.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				//按保存的字号缩放页面文字
				webview.loadUrl("javascript:doZoom("+SpUtils.getString(LoadCordovaUrl.this, "webtextsize", "18")+")");
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Keeps currentUrl correct for loads that skip shouldOverrideUrlLoading, such as
				// the first page and goBack.
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		};
	
		webview.setWebViewClient(wvc);
		// Set to the start URL so the bridge has an origin to check from the first load.
		currentUrl = murl;
		webview.loadUrl(murl);
		webview.setWebChromeClient(new WebChromeClient());
		// Exposed to page scripts as window.stub.
		webview.addJavascriptInterface(new JavaScriptObj(), "stub");
		linBack = (LinearLayout) findViewById(R.id.lin_back);
		linBack.setOnClickListener(this);
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(getIntent().getStringExtra("title"));
		llbottom = (LinearLayout)findViewById(R.id.llbottom);
		linfont = (LinearLayout)findViewById(R.id.linfont);
		linfont.setOnClickListener(this);
		linkeep = (LinearLayout)findViewById(R.id.linkeep);
		linkeep.setOnClickListener(this);
		linshare = (LinearLayout)findViewById(R.id.linshare);
		linshare.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.lin_back://返回
				// Screens whose title contains either fixed phrase close at once without walking
				// back through WebView history.
				if (mtitle!=null&&(mtitle.contains("机构信息")||mtitle.contains("信息公开指南"))) {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
				}else {
					if (webview.canGoBack()) {
						webview.goBack();
						// Stepping back brings back the plain title bar in place of the article
						// image.
						topimg.setVisibility(View.GONE);
						textTitle.setVisibility(View.VISIBLE);
					}else {
						finish();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
					}
				}
				break;
			case R.id.linfont:
				try {
					// Sizes step 18→20→22→24. At 24, or for any stored value below 18, the size
					// resets to 18. A non-numeric stored value throws and is caught below.
					if (Integer.valueOf(SpUtils.getString(this, "webtextsize", "18"))>=18
							&&Integer.valueOf(SpUtils.getString(this, "webtextsize", "18"))<24) {
						int textsize = Integer.valueOf(SpUtils.getString(this, "webtextsize", "18"))+2;
						SpUtils.setString(this, "webtextsize", String.valueOf(textsize));
						webview.loadUrl("javascript:doZoom("+textsize+")");
					}else { 
						SpUtils.setString(this, "webtextsize", "18");
						webview.loadUrl("javascript:doZoom("+SpUtils.getString(this, "webtextsize", "16")+")");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.linshare://分享
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Shares the intent's original title and the current murl, one per line.
				intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("title")+"\n"+murl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享"));
				break;
			case R.id.linkeep://收藏或取消收藏
				AddCollectDataInfo();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	/**
	 * 判断文章当前是否收藏过
	 * @param guid
	 * @throws Exception
	 */
	private void VerifyWebIsCollect(String guid)throws Exception{		
		// Asks the message service whether this user has already favorited the article.
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("fileGuid", guid);
		properties.put("adGuid", SpUtils.getString(this, "user_guid", ""));
		properties.put("usercode", "appmessage");
		WebMethod.VisitWebMethod("http://203.0.113.1/messageNotification/WebService/MessageWebService.asmx","CheckIsCollect", properties,new WebServiceHelper.WebServiceCallBack(){
			@Override
			public void callBack(SoapObject result) {
				// Null or placeholder replies leave the icon as it is.
				if (result == null||result.equals("anytype")||result.equals("anyType{}")) {
					return;
				}
				String Result = result.getProperty("CheckIsCollectResult").toString();
				if (Result.equals("anytype")||Result.equals("anyType")||Result.equals("")||Result.equals("anyType{}")) {
					return;
				}
				// Result "1" means favorited and shows the filled icon; any other non-empty value
				// shows the empty one.
				if (Result.equals("1")) {
					imgcollect.setBackgroundResource(R.drawable.w_shoucang_readly);
				}else {
					imgcollect.setBackgroundResource(R.drawable.w_shoucang);
				}
			}				
		});
	}
	/**
	 * 收藏或取消收藏
	 */
	@SuppressLint("DefaultLocale")
	private void AddCollectDataInfo(){
		// Shown before the request; the callback dismisses it after posting the outcome.
		ProgressDialogUtils.showProgressDialog(this, "数据处理中...");
		// The favorite record is sent as one XML string with the values inserted as they are;
		// contentTitle appears as the text null if the title reply has not arrived yet.
		String strXML = "<root><elements des=\"收藏信息\">";
		strXML+="<element id=\"FileGuid\" des=\"文章ID\">"+l_num+"</element>";
		strXML+="<element id=\"AdGuid\" des=\"用户ID\">"+SpUtils.getString(this, "user_guid", "")+"</element>";
		strXML+="<element id=\"fileTitle\" des=\"文章标题\">"+contentTitle+"</element>";
		strXML+="<element id=\"FileUrl\" des=\"文章路径\">"+murl+"</element>";
		strXML+="</elements></root>";
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("docXmlInfo", strXML);
		properties.put("usercode", "appmessage");
		// The same call toggles the favorite, and its reply says which way it went.
		WebServiceHelper.callWebService("http://203.0.113.1/messageNotification/WebService/MessageWebService.asmx","CheckCollectByFileInfo", properties,new WebServiceHelper.WebServiceCallBack(){
			@Override
			public void callBack(SoapObject result) {
				if (result == null||result.equals("anytype")||result.equals("anyType")) {
					Message msg = new Message();
					msg.obj = "操作失败";
					msg.what = 0;
					handler.sendMessage(msg);
				}else {
					String Result = result.getProperty("CheckCollectByFileInfoResult").toString();
					if (Result.equals("anytype")||Result.equals("anyType")||Result.equals("")||Result.equals("anyType{}")) {
						Message msg = new Message();
						msg.obj = "操作失败";
						msg.what = 0;
						handler.sendMessage(msg);
					}else {
						// "1" means added and "3" means removed; every other reply, like a null or
						// placeholder one, is reported as a failure.
						if (Result.equals("1")||Result.equals("3")) {
							if (Result.equals("1")) {
								// Every outcome goes to handler as message 0 carrying the toast
								// text. handleMessage picks the icon by comparing that text, so
								// these strings must match there exactly.
								Message msg = new Message();
								msg.obj = "收藏成功";
								msg.what = 0;
								handler.sendMessage(msg);
							}else if (Result.equals("3")) {
								Message msg = new Message();
								msg.obj = "取消收藏成功";
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}
						else {
							Message msg = new Message();
							msg.obj = "操作失败";
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
				}
				// Dismissed only if it is still showing, after the outcome message has been
				// queued.
				if (ProgressDialogUtils.isShow()) {
					ProgressDialogUtils.dismissProgressDialog();
				}
			}
				
		});
	}
	/**
	 * 获取文章相关附属信息
	 */
	private void WebFavoritesArticles(String guid){
		HashMap<String, String> properties = new HashMap<String, String>();
		// strGuid carries the article number taken from l_num.
		properties.put("strGuid", guid);
		properties.put("userCode", "qdzww");
		WebServiceHelper.callWebService("http://203.0.113.2:9100/CMSMobileService/WebService/CMSCordovaService.asmx","GetSiteDocumentInfo", properties,new WebServiceHelper.WebServiceCallBack(){
			@Override
			public void callBack(SoapObject result) {
				if (result == null) {
					return;
				}
				String Result = result.getProperty("GetSiteDocumentInfoResult").toString();
				if (Result.equals("anytype")||Result.equals("anyType{}")) {
					return;
				}
				try {
					XmlPullParser xmlPullParser = Xml.newPullParser();
					InputStream InputStreamXml = new ByteArrayInputStream(Result.getBytes("UTF-8"));
					xmlPullParser.setInput(InputStreamXml,"UTF-8");
					int eventType = xmlPullParser.getEventType();
					// Walks every parser event; each title start tag overwrites contentTitle, so
					// the last title in the reply wins.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String nodeName=xmlPullParser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if (nodeName.equals("title")) {
								contentTitle = xmlPullParser.nextText();
							}
							break;
						default:
							break;
						}
						eventType = xmlPullParser.next();
					}	
					// The bottom bar appears only after a successful parse; a parse error leaves
					// it as it was.
					llbottom.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
		});
	}
	/** 判断页面是否与起始页同源：只有本站页面能调用登录和用户接口 */
	private boolean isOwnPage(String url) {
		if (url == null)
			return false;
		Uri page = Uri.parse(url);
		// Compares against the original linkurl extra rather than murl, because murl changes with
		// each tapped link and a foreign link must not become its own reference.
		Uri start = Uri.parse(String.valueOf(getIntent().getStringExtra("linkurl")));
		// getPort() returns -1 when no port is written, so an explicit default port counts as a
		// different origin.
		return start.getHost() != null && start.getScheme() != null
				&& start.getHost().equalsIgnoreCase(page.getHost())
				&& start.getScheme().equalsIgnoreCase(page.getScheme())
				&& start.getPort() == page.getPort();
	}
    class JavaScriptObj{
    	/**
    	 * Returns the stored size to any page; a non-numeric stored value makes Integer.valueOf
    	 * throw.
    	 */
    	@JavascriptInterface
    	public int GetTextSize() {
    		return Integer.valueOf(SpUtils.getString(LoadCordovaUrl.this, "webtextsize", "18"));   		
    	}
    	/**
    	 * Bridge methods run off the UI thread, so the login screen is started through handler
    	 * message 1.
    	 */
    	@JavascriptInterface
    	public void GoToLogin() {
    		if (isOwnPage(currentUrl)) {
    			handler.sendEmptyMessage(1);
    		}
    	}
    	/**
    	 * Pages from another origin get an empty string, the same answer as when no user_guid is
    	 * stored.
    	 */
    	@JavascriptInterface
    	public String GetUserOptionByMobile() {
    		if (!isOwnPage(currentUrl)) {
    			return "";
    		}
    		return SpUtils.getString(LoadCordovaUrl.this, "user_guid", "");    		
    	}
	}
    
    /**
     * Created with the Activity on the UI thread, so its messages are handled there, where views
     * and Toasts may be used.
     */
    public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The icon is chosen by the exact toast text from AddCollectDataInfo; failure text
				// leaves it unchanged.
				if (msg.obj!=null&&(msg.obj.toString().equals("收藏成功"))) {
					imgcollect.setBackgroundResource(R.drawable.w_shoucang_readly);
				}
				else if (msg.obj!=null&&(msg.obj.toString().equals("取消收藏成功"))) {
					imgcollect.setBackgroundResource(R.drawable.w_shoucang);
				}
				Toast.makeText(LoadCordovaUrl.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:// 开启登录界面,启动登录注册界面
				Intent intent_login = new Intent(LoadCordovaUrl.this, UserLogin.class);
				intent_login.putExtra("Mark", "finddeoart");
				startActivity(intent_login);
				break;

			default:
				break;
			}
		};
	};
}
