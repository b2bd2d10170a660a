/*
 * Shows a department lookup page in a WebView and decides where each tapped link goes. Links
 * tagged apkType=wlwz or apkType=wsxx store a title and department ID in Constants and open
 * NewPolitics or GovermentEmail. Three fixed service address prefixes go to an external app, and
 * every other link loads in place. The main-frame address is kept in currentUrl so that the "stub"
 * JavaScript bridge answers only pages with the same scheme, host and port as the start URL.
 * Bridge calls arrive off the UI thread, so the login request goes through the handler.
 */
package com.fenlerix.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.MyApplication;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.zhengwumoblie.GovermentEmail;
import com.fenlerix.android.zhengwumoblie.NewPolitics;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class FindDepartmentWebview extends Activity implements View.OnClickListener{
	private WebView webview;
	private ImageButton imgbutHome;
	private LinearLayout linBack;
	private TextView textTitle;
	private String bookurl;
	/**
	 * Start address from the WEBURL extra; isOwnPage also uses it as the reference origin.
	 */
	private String strUrl;
	private String strTitle;
	// 当前主框架页面地址：WebViewClient 在主线程写，js接口在另一线程读
	private volatile String currentUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finddepartmentwebview);
		SysExitUtil.AddActivity(this);	
		strUrl = getIntent().getStringExtra("WEBURL");
		strTitle = getIntent().getStringExtra("WEBTITLE");
		InitView();
	}
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void InitView() {
		textTitle = (TextView)findViewById(R.id.web_title);
		textTitle.setText(strTitle);
		imgbutHome = (ImageButton)findViewById(R.id.gohome);
		imgbutHome.setOnClickListener(this);
		linBack = (LinearLayout)findViewById(R.id.lin_back);
		linBack.setOnClickListener(this);
		webview = (WebView)findViewById(R.id.email_webview);
		//板块缓存文件夹
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
		// The folder is created first so that the path given to setAppCachePath exists; mkdirs
		// also builds any missing parent folders.
		File file=new File(path+"/GovernmentMobile/web");
		if (!file.exists()) {
			file.mkdirs();
		}
		webview.getSettings().setAppCachePath(path+"/GovernmentMobile/web");  
		webview.getSettings().setJavaScriptEnabled(true);//支持js
		// Pages are loaded from the network instead of the HTTP cache.
		webview.getSettings().setCacheMode(webview.getSettings().LOAD_NO_CACHE);
		webview.getSettings().setBuiltInZoomControls(true);  
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
		webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webview.setWebViewClient(new WebViewClient(){   
			/**shouldOverrideUrlLoading方法是在点击某个链接时执行的方法,在里面能够获取到当前点击的链接地址**/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				bookurl=url;
				if (url.contains("apkType=wlwz")) {//网络问政
					// The payload is everything after the last '=', split on '|'. For a link
					// ending in "=Tax%20Office|42" this gives ["Tax%20Office", "42"], so
					// TabCurTitle becomes "Tax Office" and TabDeptID becomes "42". The link must
					// carry both parts.
					String strurl = url.substring(url.lastIndexOf("=")+1, url.length());
					String[] arrurl = strurl.split("[|]");
					try {
						Constants.TabCurTitle = URLDecoder.decode(arrurl[0],"UTF-8");
						Constants.TabDeptID = arrurl[1];
						Intent intent = new Intent(FindDepartmentWebview.this,NewPolitics.class);
						intent.putExtra("CurrentItem", "1");
						// The title and ID travel in the static Constants fields, not in the
						// intent; only CurrentItem is passed as an extra.
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else if (url.contains("apkType=wsxx")) {//网上信箱
					// Parsed the same way as the wlwz case, but this opens GovermentEmail.
					String strurl = url.substring(url.lastIndexOf("=")+1, url.length());
					String[] arrurl = strurl.split("[|]");
					try {
						Constants.TabCurTitle = URLDecoder.decode(arrurl[0],"UTF-8");
						Constants.TabDeptID = arrurl[1];
						Intent intent = new Intent(FindDepartmentWebview.this,GovermentEmail.class);
						intent.putExtra("CurrentItem", "1");
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else if (url.contains("http://bsfw.qingdao.gov.cn/rcservice")
						|| url.contains("http://data.qingdao.gov.cn/data/mobile/download.htm") || url.contains("http://data.qingdao.gov.cn/rcserver/")) {//目录服务
					//交给系统打开该链接
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						// If no installed app handles the address, the exception is caught and the
						// tap does nothing.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}	
				else {					
					// Set before loadUrl so that a bridge call arriving before onPageStarted is
					// checked against the new page, not the old one.
					currentUrl = url;
					webview.loadUrl(url);
				}
				// Returning true in every branch stops the WebView from navigating on its own;
				// only the else branch loads the link here.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each page finishes, calls the page's own webgoback() function through a
				// javascript: URL.
				webview.loadUrl("javascript:webgoback()");
			}	
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also covers loads that never pass through shouldOverrideUrlLoading, such as the
				// first page and history navigation.
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});		
		// Set before the first load so that isOwnPage has a value before any callback runs; the
		// start URL always matches itself.
		currentUrl = strUrl;
		webview.loadUrl(strUrl);
		// Pages reach JavaScriptObj as window.stub.
		webview.addJavascriptInterface(new JavaScriptObj(), "stub");
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result=false;
		// 如果按的是后退按钮
		if (keyCode == KeyEvent.KEYCODE_BACK&& webview.canGoBack()) {
			if (webview.canGoBack()) {
				webview.goBack();
			}else {
				SysExitUtil.RemoveActivity(this);
				MyApplication appcation = (MyApplication)getApplication();
				appcation.ClearAppDate();
				this.finish();
			}
			
			// 已经处理了后退事件
			result = true;
		}
		// 如果是其它按键事件，不做处理
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back://返回事件
			// The on-screen back control works like the back key, but closes this screen once
			// history is empty.
			if (webview.canGoBack()) {
				webview.goBack();
			}
			else {
				this.finish();
			}
			break;
		case R.id.gohome:
			finish();
			SysExitUtil.FinishActivity();
			break;
		default:
			break;
		}	
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Undoes the SysExitUtil.AddActivity call made in onCreate.
		SysExitUtil.RemoveActivity(this);
	}
	/** 判断页面是否与起始页同源：只有本站页面能调用js接口 */
	private boolean isOwnPage(String url) {
		if (url == null)
			return false;
		Uri page = Uri.parse(url);
		// String.valueOf turns a null start URL into "null", which parses with no host, so every
		// page then fails the check.
		Uri start = Uri.parse(String.valueOf(strUrl));
		return start.getHost() != null && start.getScheme() != null
				&& start.getHost().equalsIgnoreCase(page.getHost())
				&& start.getScheme().equalsIgnoreCase(page.getScheme())
				&& start.getPort() == page.getPort();
	}
	//创建定义Javascript与android联系的类   
    class JavaScriptObj{
    	/**
    	 * Runs on the WebView's JavaScript thread, not the UI thread, so it only posts message 1
    	 * and the handler starts UserLogin.
    	 */
    	@JavascriptInterface
    	public void GoToLogin() {
    		if (isOwnPage(currentUrl)) {
    			handler.sendEmptyMessage(1);
    		}
    	}
    	/**
    	 * Returns the stored user_guid (empty when none is saved) only to same-origin pages; other
    	 * pages get an empty string, the same answer as for a logged-out user.
    	 */
    	@JavascriptInterface
    	public String GetUserOptionByMobile() {
    		if (!isOwnPage(currentUrl)) {
    			return "";
    		}
    		return SpUtils.getString(FindDepartmentWebview.this, "user_guid", "");   		
    	}
	}
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:// 开启登录界面,启动登录注册界面
					Intent intent_login = new Intent(FindDepartmentWebview.this, UserLogin.class);
					intent_login.putExtra("Mark", "finddeoart");
					startActivity(intent_login);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
}
