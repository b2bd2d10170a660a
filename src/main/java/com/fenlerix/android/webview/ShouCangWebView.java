/*
 * Opens the page whose URL and title arrive in the WEBURL and TITLE extras and shows it under that
 * title. After each page finishes, a prompt call in the page sends its columnName value through
 * onJsPrompt to the inner Handler, which stores it in wx and shows it in the title bar. When the
 * title is 信息公开, the category button is shown, and both followed links and that button open
 * MyWebView with wx as XT. For other titles, links load in place.
 */
package com.fenlerix.android.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.utils.SysExitUtil;

import java.io.File;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ShouCangWebView extends Activity implements View.OnClickListener {
	private WebView webview;
	
	private Button but_home,but_fenlei;
	private TextView text_title;
	
	private LinearLayout linback;
	private String web_url,web_title;
	/**
	 * Last non-empty column name reported by the page; it starts empty and is passed on as the XT
	 * extra.
	 */
	private String wx = "";
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.shoucangwebview);
	    
	    Intent it = getIntent();
	    web_url = it.getStringExtra("WEBURL");
	    web_title = it.getStringExtra("TITLE");
	    //将activity动态添加到数组
    	SysExitUtil.AddActivity(this);
    	
        InitView();
    }
	 
	private void InitView() 
	{
	    linback = (LinearLayout)findViewById(R.id.linback);
	    linback.setOnClickListener(this);
		but_home = (Button)findViewById(R.id.gohome);
		but_home.setOnClickListener(this);
		text_title = (TextView)findViewById(R.id.web_title);
		text_title.setText(web_title);
		but_fenlei = (Button)findViewById(R.id.fenlei);
		but_fenlei.setOnClickListener(this);
		
		if(web_title.equals("信息公开"))
		{
			but_fenlei.setVisibility(View.VISIBLE);
		}
		
		webview = (WebView) findViewById(R.id.webview);
		
		//设置应用缓存
		String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

				
		//如果文件夹不存在则建立文件夹
		File fil = new File(cacheDirPath + "/GovernmentMobile/web");
		if(!fil.exists())
		{
			fil.mkdirs();
		}
				
		webview.getSettings().setAppCachePath(cacheDirPath + "/GovernmentMobile/web");
		webview.getSettings().setCacheMode(webview.getSettings().LOAD_NO_CACHE);
		
		
		//覆写shouldOverrideUrlLoading实现内部显示网页
		webview.loadUrl(web_url);
		webview.getSettings().setJavaScriptEnabled(true);  
		webview.setWebChromeClient(new WebChromeClient(){
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			// Only prompts whose message is exactly handler are taken over; result.confirm()
			// answers the prompt, and returning true keeps WebView from showing a dialog.
			if("handler".equals(message))
			{
				new Handler().show(defaultValue);
				result.confirm();
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		});
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient(){   
		@Override   
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Both branches return true, so in the 信息公开 case this page never navigates itself; the
			// link opens in a new MyWebView instead.
			if(web_title.equals("信息公开"))
			{
		       Intent it = new Intent(ShouCangWebView.this,MyWebView.class);
		       it.putExtra("WEBURL", url);
		       it.putExtra("WEBTITLE", "信息公开");
		       it.putExtra("XT", wx);
		       startActivity(it);
			}
			else
			{
				view.loadUrl(url);
			}
		   return true; 
		}  
		@Override  
		public void onPageFinished(WebView view, String url) 
		{  
		   // Runs after every finished page, so the title follows each new page; if the page has
		   // no columnName element, the script throws before prompt and nothing reaches
		   // onJsPrompt.
		   view.loadUrl("javascript:void(prompt('handler', document.getElementById('columnName').value));");  
		   super.onPageFinished(view, url);  
		}
		});

	}
	
	class Handler
	{  
	    public void show(String str)
	    {  
	    	// Null or empty values are ignored, so wx and the title keep their last non-empty
	    	// value.
	    	if(str!=null&&!str.equals(""))
	    	{
	    		wx = str;
	    		text_title.setText(str);
	    	}
	    }  
	}  

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {  
		  case R.id.linback:
			  // Back steps through the WebView history first and only closes the screen when no
			  // history is left.
			  if (webview.canGoBack()) 
			  {  
				  webview.goBack();  
				  return;
		      }
			  else
			  {
				  SysExitUtil.RemoveActivity(this);
			      this.finish();
			  }
		       break;
		  case R.id.gohome:
			  SysExitUtil.FinishActivity();
	           break;
		  case R.id.fenlei:
			   String html = web_url.substring(0, web_url.lastIndexOf(".")); 
			   html = html + "col.html";
			   html = html.substring(html.indexOf("."),html.length());
			   html = "http://wx"+html;
			   Intent it = new Intent(ShouCangWebView.this,MyWebView.class);
				it.putExtra("WEBURL", html);
				it.putExtra("WEBTITLE", "信息公开");
				it.putExtra("XT", wx);
				startActivity(it);
	           break;
	    }
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
