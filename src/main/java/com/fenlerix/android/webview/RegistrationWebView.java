/*
 * Shows the city portal's registration page in a full-screen WebView, with a back bar and a home
 * button. onCreate inflates the layout, registers the activity with SysExitUtil and calls
 * InitView. InitView wires the two buttons, prepares a cache folder on external storage,
 * configures the WebView and starts the load. onDestroy unregisters the activity, so each
 * AddActivity is paired with a RemoveActivity.
 */
package com.fenlerix.android.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenlerix.android.utils.SysExitUtil;

import java.io.File;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class RegistrationWebView extends Activity implements View.OnClickListener{

	private WebView webview;
	
	private LinearLayout linBack;
	private ImageButton imgHome;
	
	@Override
      protected void onCreate(Bundle savedInstanceState) 
      {
		    super.onCreate(savedInstanceState);
		    this.setContentView(R.layout.registrationwebview);
		    
		    //将activity动态添加到数组
	    	SysExitUtil.AddActivity(this);
	    	
            InitView();
      }
	
	private void InitView() 
	{
		linBack = (LinearLayout)findViewById(R.id.linback);
		linBack.setOnClickListener(this);
		
		imgHome = (ImageButton)findViewById(R.id.gohome);
		imgHome.setOnClickListener(this);
		 
		webview = (WebView) findViewById(R.id.webview);
		
		//设置应用缓存
		String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		
		//如果文件夹不存在则建立文件夹
		File fil = new File(cacheDirPath + "/GovernmentMobile/web");
		// The folder is created on first use; the settings below are applied whether or not mkdirs
		// succeeds.
		if(!fil.exists())
		{
			fil.mkdirs();
		}
		
		webview.getSettings().setAppCachePath(cacheDirPath + "/GovernmentMobile/web");
		// LOAD_NO_CACHE fetches every page from the network rather than from the cache.
		webview.getSettings().setCacheMode(webview.getSettings().LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
        // Wide viewport plus overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
		
		//覆写shouldOverrideUrlLoading实现内部显示网页
		webview.setWebViewClient(new WebViewClient(){   
		@Override   
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
           // Loading the URL here and returning true keeps followed links inside this WebView.
           view.loadUrl(url);
           return true; 
		}  
		@Override  
		public void onPageFinished(WebView view, String url) 
		{  
		   super.onPageFinished(view, url);  
			
		}
		});
		
		webview.loadUrl("http://login.city-portal.example/mobile/register/register.htm?pageHeader=0");
		// From here a default WebViewClient handles navigation, which still keeps links inside
		// this WebView.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) 
		{  
		  case R.id.linback:
		       this.finish();
		       break;
		  // Home finishes this screen first, then leaves the rest to SysExitUtil.FinishActivity.
		  case R.id.gohome:
			   this.finish();
			   SysExitUtil.FinishActivity();
	           break;
		    default:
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
