/*
 * Shows one fixed index page in a WebView and opens each tapped link in ShouCangWebView with the
 * title 信息公开. There that title turns on the category button and sends further links to MyWebView.
 * The page loads as soon as onCreateView has set up the client and settings, with no list type
 * involved. When the fragment is destroyed, it clears session cookies.
 */
package com.fenlerix.android.webview.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerix.android.webview.ShouCangWebView;
import com.fenlerix.android.zhengwumoblie.InformationFragmentActivity;

import java.io.File;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class SortFragment extends Fragment{
	
	private WebView webView;
	/**
	 * Null until onResume sets it to empty; onResume runs before the page can be tapped, so the
	 * equals call below normally sees a string.
	 */
	private String strLoadUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sort_fragment, container, false);
		View linearLayout = InitView(view);
		InitViewData();
		return linearLayout;
	}
	
	private View InitView(View view) 
	{
		webView = (WebView)view.findViewById(R.id.webview);
		
		return view;
	}
	
	private void InitViewData()
	{
		webView.setWebViewClient(new WebViewClient(){   
		@Override   
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// A URL equal to the last one opened starts no new screen until onResume resets
			// strLoadUrl; returning true keeps this page from navigating.
			if(strLoadUrl.equals("")||!strLoadUrl.equals(url))
			{
				strLoadUrl = url;
	               // The intent's context is the static InformationFragmentActivity.information
	               // rather than this fragment's own activity.
	               Intent it = new Intent(InformationFragmentActivity.information,ShouCangWebView.class);
	               it.putExtra("WEBURL", url);
	               it.putExtra("TITLE", "信息公开");
	               startActivity(it);
			}
			
		   return true; 
		}  
		@Override  
		public void onPageFinished(WebView view, String url) 
		{  
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		   super.onPageStarted(view, url, favicon);
		}
	    });
		
		
		//设置应用缓存
		String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		
		//如果文件夹不存在则建立文件夹
		File fil = new File(cacheDirPath + "/GovernmentMobile/web");
		if(!fil.exists())
		{
			fil.mkdirs();
		}
		
		webView.getSettings().setAppCachePath(cacheDirPath + "/GovernmentMobile/web");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);  //设置是否支持缩放
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl("http://wx.city-portal.example/n172/n25685095/index_bm.html");
				
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		CookieSyncManager.getInstance().startSync();
		// CookieManager is shared by every WebView in the app, so removing session cookies here
		// clears them for other screens too.
		CookieManager.getInstance().removeSessionCookie();
	}

	@Override
	public void onResume() {
		super.onResume();
		strLoadUrl = "";
	}
}
