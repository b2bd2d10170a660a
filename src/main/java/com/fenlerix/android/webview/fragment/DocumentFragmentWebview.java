/*
 * Shows one official-document list page in a WebView and opens each tapped link in a separate
 * MyWebView titled 最新公文, passing the list's own name as XT. InitView both finds the WebView and
 * configures it. onCreateView loads at once only for list type 0, and other types wait for
 * LazyLoad's loadData. The list type picks one of five fixed list URLs together with its matching
 * name.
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
import com.fenlerix.android.webview.MyWebView;

import java.io.File;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class DocumentFragmentWebview extends Fragment implements LazyLoad {
	
	public WebView webView;
	private int mListType;
	private String strLoadUrl = "";
	/**
	 * Set only by loadData together with the URL, so it stays null until a list of type 0 to 4 has
	 * been loaded.
	 */
	private String strTile;
	public void setListType(int type) {
		mListType = type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chiefnewswebview, container, false);
		View linearLayout = InitView(view);
		// setListType has to be called before the view is created for this check to see the chosen
		// type.
		if (mListType == 0) {
			loadData();			
		}
		return linearLayout;
	}
	
	private View InitView(View view) 
	{
		webView = (WebView)view.findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient(){   
		@Override   
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Same-URL guard: a URL equal to the last one opened is ignored until onResume resets
			// strLoadUrl to empty; returning true keeps this list page from navigating.
			if(strLoadUrl.equals("")||!strLoadUrl.equals(url))
			{
				strLoadUrl = url;
				Intent it = new Intent(getActivity(),MyWebView.class);
				it.putExtra("WEBURL", url);
				it.putExtra("WEBTITLE", "最新公文");
				it.putExtra("XT", strTile);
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
		// Pages are fetched from the network rather than the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);  //设置是否支持缩放
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		return view;
	}

	@Override
	public void loadData() {
		if (mListType == 0) {
			strTile = "市政府公文";
			webView.loadUrl("http://wx.city-portal.example/n172/n68422/n68424/index.html");
		}else if (mListType == 1) {
			strTile = "政府公报";
			webView.loadUrl("http://wx.city-portal.example/n172/n68422/n1527/index.html");
		}else if (mListType == 2) {
			strTile = "地方性法规";
			webView.loadUrl("http://wx.city-portal.example/n172/n68422/n32933/index.html");
		}else if (mListType == 3) {
			strTile = "政府规章";
			webView.loadUrl("http://wx.city-portal.example/n172/n68422/n32934/index.html");
		}else if (mListType == 4) {
			strTile = "政策解读";
			webView.loadUrl("http://wx.city-portal.example/n172/n68422/n26981869/index.html");
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		strLoadUrl = "";
	}
}
