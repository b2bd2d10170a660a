/*
 * Shows one news list page in a CreateMyWebview and opens each tapped link in a separate MyWebView
 * screen titled 政务新闻. onCreateView inflates the layout, finds the view, installs the client and
 * settings, and loads at once only for list type 0. Other types load when LazyLoad's loadData is
 * called. setListType must run before either, since the type picks which of four fixed list URLs
 * is loaded.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlerix.android.appframework.controls.LazyLoad;
import com.fenlerix.android.webview.CreateMyWebview;
import com.fenlerix.android.webview.MyWebView;

import java.io.File;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class ChiefNewsWebview extends Fragment  implements LazyLoad{
	
	public CreateMyWebview webView;
	/**
	 * Values 0 to 3 select a list; any other value makes loadData load nothing.
	 */
	private int mListType;
	private String strLoadUrl = "";
	public void setListType(int type) {
		mListType = type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chiefnewswebview, container, false);
		View linearLayout = InitView(view);
		
		// InitViewData needs the webView found by InitView, so the two calls must stay in this
		// order.
		InitViewData();
		if (mListType == 0) {
			loadData();			
		}
		return linearLayout;
	}
	
	private void InitViewData()
	{
		webView.setWebViewClient(new WebViewClient(){   
		@Override   
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// A URL equal to the last one opened starts no second screen until onResume clears
			// strLoadUrl, so returning to the list lets the same link open again; returning true
			// keeps the list page from navigating.
			if(strLoadUrl.equals("")||!strLoadUrl.equals(url))
			{
				strLoadUrl = url;
				Intent it = new Intent(getActivity().getApplicationContext(),MyWebView.class);
				it.putExtra("WEBURL", url);
				it.putExtra("WEBTITLE", "政务新闻");
				it.putExtra("XT", "");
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
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
	}

	@Override
	public void loadData() {
		if (mListType == 0) {
			webView.loadUrl("http://wx.city-portal.example/n172/n1530/n32936/index.html");
		}else if (mListType == 1) {
			webView.loadUrl("http://wx.city-portal.example/n172/n1530/n3177360/index.html");
		}else if (mListType == 2) {
			webView.loadUrl("http://wx.city-portal.example/n172/n1530/n32937/index.html");
		}else if (mListType == 3) {
			webView.loadUrl("http://wx.city-portal.example/n172/n1530/n2856332/index.html");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		strLoadUrl = "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	private View InitView(View view) 
	{
		webView = (CreateMyWebview)view.findViewById(R.id.webview);
		return view;
	}
}
