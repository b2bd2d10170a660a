/*
 * Shows a web page from the WEBURL and WEBTITLE extras in a WebView. For article pages it fetches
 * the article title over SOAP, checks whether the logged-in user has favorited it, and shows a
 * bottom bar for favorite, share and font size. shouldOverrideUrlLoading re-splits each followed
 * link into book_url, url_name, url_num and url_index, and sets guid and bpop; the back paths and
 * the favorite and share calls read these fields. Pages talk back through two JavaScript bridges:
 * "handler" renames the header and "stub" handles text size, closing the screen and taking over
 * back navigation. Favorite results and page titles reach the views as Handler messages 0 and 1.
 */
package com.fenlerix.android.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.adapter.ActionItem;
import com.fenlerix.android.adapter.TitlePopup;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.NetworkUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webmethod.WebMethod;
import com.fenlerix.android.zhengwumoblie.MyFavoritesActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 *
 * 网页浏览页面,信息公开、政务新闻、最新公文和我的收藏的文章页可收藏和分享
 * 
 * **/
public class MyWebView1 extends Activity implements View.OnClickListener {

	private WebView webview;
	private TextView text_title;
	private String web_title;
	private String web_url;
	/**
	 * URL treated as the current page. It is shared, saved as FileUrl in favorites, and checked
	 * for "?appback=1" when going back.
	 */
	private String book_url;
	private LinearLayout lin_back;
	/**
	 * Last path segment of the current URL, for example "12345.html".
	 */
	private String url_name;
	private ImageView topimg;
	private LinearLayout llbottom;
	private LinearLayout linkeep;
	private LinearLayout linshare;
	private LinearLayout linfont;
	/**
	 * Article id sent as FileGuid when favoriting. It is copied from url_num on article pages and
	 * on favorites entries.
	 */
	private String guid;
	/**
	 * Set to false once an article page is recognised. Back navigation sets it to true again and
	 * clears url_name.
	 */
	private boolean bpop;
	private TitlePopup newsFenLeiPopup;
	/**
	 * Optional "XT" extra that replaces the header text on the three listing channels.
	 */
	private String wx;

	/**
	 * Starts these fields as empty strings, so share text built before any article title arrives
	 * does not contain "null".
	 */
	public MyWebView1() {
		guid = "";
		book_url = "";
		title = "";
		url_num = "";
		url_index = "";
		flag = 0;
		htmCanTransfer = false;
	}

	/**
	 * 以下内容为弹出列表使用
	 */
	private TitlePopup titlePopup;
	/// 收藏图标引用
	private ImageView imgcollect;
	/**
	 * Article title, from the GetSiteDocumentInfo reply or the "mtitle" extra. It is used in share
	 * text and in the favorite XML.
	 */
	private String title;
	/**
	 * File name part before the first dot. It doubles as strGuid when fetching article info.
	 */
	private String url_num;
	/**
	 * File name part after the first dot, with any query stripped in shouldOverrideUrlLoading.
	 */
	private String url_index;
	//打开文章页的次数
	private int flag;
	/**
	 * Set true by the page through stub.HtmlCanTransfer. While true, back presses call the page's
	 * webgoback() instead of WebView history.
	 */
	private boolean htmCanTransfer;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview1);
		
		Intent intent = getIntent();
		web_url = intent.getStringExtra("WEBURL");
		web_title = intent.getStringExtra("WEBTITLE");
		bpop = true;
		url_name = "";
		// Only warns the user; the page is still loaded below.
		if (!NetworkUtils.isConnected(this)) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
		// Seeds book_url with the entry URL so sharing works before any link is followed.
		book_url = web_url;
		try {
			InitView();
			// On these three channels, an entry URL like ".../12345.html" gives url_name
			// "12345.html", url_num "12345" and url_index "html", which switches to article mode.
			if (web_title.equals("信息公开") || web_title.equals("政务新闻")
					|| web_title.equals("最新公文")) {
				wx = intent.getStringExtra("XT");
				if ((wx != null) && !wx.equals("")) {
					text_title.setText(wx);
				}
				// Takes everything after the last slash. A URL ending in "/" gives an empty name
				// and the screen finishes.
				url_name = web_url
						.substring(web_url.lastIndexOf("/") + 1, web_url.length());
				if (url_name.length() > 0) {
					url_num = url_name.substring(0, url_name.indexOf("."));
					url_index = url_name.substring(url_name.indexOf(".") + 1,
							url_name.length());
				} else {
					// finish() does not return early. The checks below are guarded by
					// url_name.length() > 0 instead.
					finish();
				}

				// Article mode needs a file name that passes SysExitUtil.IsNumeric and a suffix of
				// htm or html in any case.
				if (url_name.length() > 0 && SysExitUtil.IsNumeric(url_num)) {
					if ((url_index.equalsIgnoreCase("html")
							|| (url_index.equalsIgnoreCase("htm")))) {
						// Swaps the text header for topimg and fetches the title, which also
						// reveals the bottom bar.
						topimg.setVisibility(View.VISIBLE);
						text_title.setVisibility(View.GONE);
						WebFavoritesArticles();
						// The popup offers favorite (position 0) and share (position 1) through
						// onitemclick. bpop = false marks this as an article page.
						titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						titlePopup.setItemOnClickListener(onitemclick);
						bpop = false;
					}
				}
			}
			// Opened from favorites: the title comes from the "mtitle" extra, guid is the numeric
			// file name, the favorite icon is checked, and the bottom bar is shown at once.
			if (web_title.equals("我的收藏")) {
				book_url = web_url;
				title = getIntent().getStringExtra("mtitle");
				url_name = web_url
						.substring(web_url.lastIndexOf("/") + 1, web_url.length());
				url_num = url_name.substring(0, url_name.indexOf("."));
				guid = url_num;
				WebFavoritesArticles();
				VerifyWebIsCollect(url_num);
				llbottom.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before anything touches the views. It finds the bar and icon views, configures the
	 * WebView, starts loading web_url, and finally binds the back button and header.
	 */
	private void InitView() throws Exception {
		topimg = (ImageView) findViewById(R.id.topimg);
		llbottom = (LinearLayout) findViewById(R.id.llbottom);
		linkeep = (LinearLayout) findViewById(R.id.linkeep);
		linkeep.setOnClickListener(this);
		linshare = (LinearLayout) findViewById(R.id.linshare);
		linshare.setOnClickListener(this);
		linfont = (LinearLayout) findViewById(R.id.linfont);
		linfont.setOnClickListener(this);
		imgcollect = (ImageView) findViewById(R.id.imgcollect);

		webview = (WebView) findViewById(R.id.email_webview);
		// JavaScript is required for both bridges and for the doZoom and webgoback calls made from
		// Java.
		webview.getSettings().setJavaScriptEnabled( true);
		
		// Every load goes to the network, so article pages are never served from cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );
		//去除默认同意下放大缩小按钮控件
		webview.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setSupportZoom(true);
	   
		//添加js接口
		webview.addJavascriptInterface(new HandlerTitle(), "handler");
		// Together with overview mode, lays wide pages out to fit the screen width.
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient() {
            
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				boolean handled = false;
				book_url = url;
				
				url_name = url.substring(url.lastIndexOf("/") + 1, url.length());
				url_index = "";// 无后缀的链接不沿用上一个链接的后缀
				// Without a dot, url_index stays empty and no article or document branch can
				// match.
				if (url_name.length() > 0 && url_name.contains(".")) {
					url_num = url_name.substring(0, url_name.indexOf("."));
					url_index = url_name.substring(
							url_name.indexOf(".") + 1, url_name.length());

					// Drops a query from the suffix, for example "html?appback=1" becomes "html",
					// so article pages with parameters are still recognised.
					if (url_index.indexOf("?") > 0) {
						url_index = url_index.substring(0, url_index.indexOf("?"));
					}
				}

				if (url_name.length() > 0 && SysExitUtil.IsNumeric(url_num)) {
					if ((url_index.equalsIgnoreCase("html")) || (url_index.equalsIgnoreCase("htm"))) {
						try {
							topimg.setVisibility(View.VISIBLE);
							text_title.setVisibility(View.GONE);
							// Counts article pages opened in this screen.
							flag++;
							guid = url_num;
							// Each article link refetches the title and favorite state for the new
							// url_num and rebuilds the popup.
							WebFavoritesArticles();
							VerifyWebIsCollect(url_num);
							titlePopup = new TitlePopup(MyWebView1.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							titlePopup.setItemOnClickListener(onitemclick);
							
							bpop = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Office and PDF links go to an external viewer through ACTION_VIEW. If no app can
				// open them, the error is only logged, and the link is still marked handled so the
				// WebView does not load it.
				if (url_index.equalsIgnoreCase("doc")
						|| url_index.equalsIgnoreCase("xls")
						|| url_index.equalsIgnoreCase("xlsx")
						|| url_index.equalsIgnoreCase("docx")
						|| url_index.equalsIgnoreCase("pdf")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					handled = true;
				} else {
					// 办事服务链接交给外部应用打开
					if (book_url.contains("http://service.example/rcservice")) {
						Uri uri = Uri.parse(book_url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						return true;
					}
					htmCanTransfer = false;// 新页面由页面自己处理返回时须再次声明
                    // Only when there is no hit-test result does the method load the URL itself
                    // and claim it. Otherwise it returns false and the WebView navigates normally.
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    if (hitTestResult == null) {
                        view.loadUrl(url);
                        handled = true;
                    }
				}
				return handled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				    // After each load, sends the value of the page's columnName element to
				    // handler.show, which may retitle the header. It then applies the saved text
				    // size through the page's doZoom, defaulting to 18.
				    view.loadUrl("javascript:window.handler.show(document.getElementById('columnName').value);");
					webview.loadUrl("javascript:doZoom("+SpUtils.getString(MyWebView1.this,"webtextsize", "18")+")");
			        
			        super.onPageFinished(view, url);
			    
			};
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		
		// Starts loading the entry page.
		webview.loadUrl(web_url);
		webview.setWebChromeClient(new WebChromeClient());
   
		//添加js接口
		webview.addJavascriptInterface(new JavaScriptObj(), "stub");
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		lin_back.setOnClickListener(this);

		// Found last, so the header is bound only after the WebView is set up. onCreate reads it
		// after InitView returns.
		text_title = (TextView) findViewById(R.id.web_title);
		text_title.setText(web_title);

	}

	// 点击事件监听器
	TitlePopup.OnItemOnClickListener onitemclick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			// Favoriting needs a non-empty stored user_guid; without it, the user only gets a
			// message.
			if (position == 0) {// 添加收藏
				if (SpUtils.getString(MyWebView1.this,"user_guid", "") != null
						&& !SpUtils.getString(MyWebView1.this,"user_guid",
								"").equals("")) {
					AddCollectDataInfo();
				} else {
					Toast.makeText(MyWebView1.this, "请登录之后在收藏",
							Toast.LENGTH_SHORT).show();
				}
			} else if (position == 1) {// 分享
				// 分享文章
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Share text is the title, a newline, then the current URL.
				intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + book_url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "分享"));
			}
		}
	};

	// 政务新闻弹出事件
	TitlePopup.OnItemOnClickListener Fonitemclick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			Intent intent;
			if (position == 0) {// 政务要闻
				intent = new Intent(MyWebView1.this, DingYueWebView.class);
				intent.putExtra("GUID", "");
				intent.putExtra("WEBTITLE", "政务要闻");
				intent.putExtra("URL",
						"http://news.example/n172/n1530/n32936/index.html");
				startActivity(intent);
			} else if (position == 1) {// 图片新闻
				intent = new Intent(MyWebView1.this, DingYueWebView.class);
				intent.putExtra("GUID", "");
				intent.putExtra("WEBTITLE", "图片新闻");
				intent.putExtra("URL",
						"http://news.example/n172/n1530/n3177360/index.html");
				startActivity(intent);
			} else if (position == 2) {// 区市动态
				intent = new Intent(MyWebView1.this, DingYueWebView.class);
				intent.putExtra("GUID", "");
				intent.putExtra("WEBTITLE", "区市动态");
				intent.putExtra("URL",
						"http://news.example/n172/n1530/n2856332/index.html");
				startActivity(intent);
			} else if (position == 3) {// 部门动态
				intent = new Intent(MyWebView1.this, DingYueWebView.class);
				intent.putExtra("GUID", "");
				intent.putExtra("WEBTITLE", "部门动态");
				intent.putExtra("URL",
						"http://news.example/n172/n1530/n32937/index.html");
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_back:
			// Leaving a page always hides the article bar and topimg and shows the text header
			// again.
			llbottom.setVisibility(View.GONE);
			topimg.setVisibility(View.GONE);
			text_title.setVisibility(View.VISIBLE);

			// The page asked to handle its own back navigation, so none of the WebView history is
			// used.
			if(htmCanTransfer){
				webview.loadUrl("javascript:webgoback()");
			}else if (webview.canGoBack() == true) {
               // Returning from an article clears its marker so the next page starts fresh.
               if (bpop == false) {
					bpop = true;
					url_name = "";
				}
				// When the current URL carries "?appback=1", goes back two history entries instead
				// of one.
				if(book_url.contains("?appback=1")){
					webview.goBack();
					webview.goBack();
				}else{
					webview.goBack();
				}
			} else {
                 // With no history left, removes this screen from SysExitUtil and closes it.
                 SysExitUtil.RemoveActivity(this);
				 finish();
			}
			break;
		case R.id.linfont:// 字体
			try {
				// Font size steps by 2 from 18 up to 24, then wraps. For example, stored "22"
				// becomes 24 and is applied; the next tap sees 24, which fails the < 24 test, and
				// resets to 18. A non-numeric stored value throws and is only logged.
				if (Integer.valueOf(SpUtils.getString(MyWebView1.this, "webtextsize","18")) >= 18 && Integer.valueOf(SpUtils.getString(MyWebView1.this, "webtextsize", "18")) < 24) {
					int textsize=0;
					textsize =Integer.valueOf(SpUtils.getString(MyWebView1.this, "webtextsize","18"))+2;
					SpUtils.setString(MyWebView1.this, "webtextsize",String.valueOf(textsize));
					webview.loadUrl("javascript:doZoom("+textsize+")");
					
				}else{
					SpUtils.setString(MyWebView1.this, "webtextsize", "18");
					webview.loadUrl("javascript:doZoom("+SpUtils.getString(MyWebView1.this, "webtextsize", "18")+")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.linshare:// 分享
			// 分享文章
			Intent intent1 = new Intent(Intent.ACTION_SEND);
			intent1.setType("text/plain");
			intent1.putExtra(Intent.EXTRA_TEXT, title + "\n" + book_url);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent1, "分享"));
			break;
		case R.id.linkeep:// 收藏或取消收藏
			// One tap both adds and removes a favorite; the server reply (1 or 3) says which
			// happened.
			AddCollectDataInfo();
			break;
		case R.id.fenlei:
			if (web_title.equals("政务新闻")) {
				// The popup is shown only when the screen title is the government-news channel.
				newsFenLeiPopup.show(v);// v是触发popupwindow的控件
			}
			break;
		}
	}

	// 获取文章信息
	private void WebFavoritesArticles() {

		HashMap<String, String> rpc = new HashMap<String, String>();
		rpc.put("strGuid", url_num);

		WebServiceHelper.callWebService("http://203.0.113.10:9100/CMSMobileService/WebService/CMSCordovaService.asmx", "GetSiteDocumentInfo", rpc,
				new WebServiceHelper.WebServiceCallBack() {
					/**
					 * 获取文章信息 WEBSERVICE接口
					 **/
					@Override
					public void callBack(SoapObject result) {

						if (result != null) {
							String Result = result.getProperty("GetSiteDocumentInfoResult").toString();
							if (!Result.equals("anytype") && !Result.equals("anyType{}")) {
							} else {
								return;
							}
							try {
								XmlPullParser xmlPullParser = Xml.newPullParser();
								InputStream InputStreamXml = new ByteArrayInputStream(Result.getBytes("UTF-8"));
								xmlPullParser.setInput(InputStreamXml, "UTF-8");
								int eventType = xmlPullParser.getEventType();
								String nodeName;
								// Walks pull-parser events to the end. nextText on title reads its
								// text and moves the parser to the closing tag.
								while (eventType != XmlPullParser.END_DOCUMENT) {
									nodeName = xmlPullParser.getName();
									switch (eventType) {
									case XmlPullParser.START_TAG:
										if (nodeName.equals("guid")) {
										} else if (nodeName.equals("title")) {
											title = xmlPullParser.nextText();
										} else if (nodeName.equals("summary")) {
										} else if (nodeName.equals("publishdate")) {
										} else if (nodeName.equals("doccontent")) {
										}
										break;
									// 结束标签
									case XmlPullParser.END_TAG:
										break;
									}
									eventType = xmlPullParser.next();
								}
								// The bottom bar appears only after the reply has parsed without
								// an exception.
								llbottom.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 校验网页是否收藏
	private void VerifyWebIsCollect(final String guid)
			throws Exception {

		HashMap<String, String> rpc = new HashMap<String, String>();
		rpc.put("fileGuid", guid);
		rpc.put("adGuid", SpUtils.getString(this,
				"user_guid", ""));
		rpc.put("usercode", "appmessage");
		WebMethod.VisitWebMethod("http://203.0.113.20/messageNotification/WebService/MessageWebService.asmx",
				"CheckIsCollect", rpc, new WebServiceHelper.WebServiceCallBack() {

					/**
					 * 校验网页是否收藏 WEBSERVICE接口
					 **/
					@Override
					public void callBack(SoapObject result) {
						if (result == null || result.equals("anytype") || result.equals("anyType")) {
							return;
						}

						String Result = result.getProperty("CheckIsCollectResult").toString();
						if (Result.equals("anytype") || Result.equals("anyType") || Result.equals("")
								|| Result.equals("anyType{}")) {
							return;
						} else if (Result.equals("1")) {
							imgcollect.setBackgroundResource(R.drawable.w_shoucang_readly);
						}else
						{
							imgcollect.setBackgroundResource(R.drawable.w_shoucang);
						}
					}
				});

	}

	// 处理收藏结果提示和标题更新的Handler
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.obj != null && msg.obj.toString().equals("收藏成功")) {
					imgcollect.setBackgroundResource(R.drawable.w_shoucang_readly);
				} else if (msg.obj != null
						&& msg.obj.toString().equals("取消收藏成功")) {
					imgcollect.setBackgroundResource(R.drawable.w_shoucang);
				}
				Toast.makeText(MyWebView1.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1://js处理接口
				// HandlerTitle only posts non-empty strings, so obj is set here.
				if(!msg.obj.toString().equals("")){
					// 动态改变标题
					text_title.setText((String) msg.obj);
				}
				break;
			}
		}

		;
	};

	/**
	 * 点击收藏时添加一条收藏记录
	 * **/
	private void AddCollectDataInfo() {

		// The dialog stays up until the callback below dismisses it, whichever branch ran.
		ProgressDialogUtils.showProgressDialog(this, "数据处理中...");
		/*
		 * FileGuid_string="文章ID" AdGuid_string="用户ID"
		 * fileTitle_string="文章标题" FileUrl_string="文章路径">
		 */

		String strXML = "<root><elements des=\"收藏信息\">";
		strXML += "<element id=" + "\"FileGuid\" des=\"文章ID\">" + guid
				+ "</element>";
		strXML += "<element id=" + "\"AdGuid\" des=\"用户ID\">"
				+ SpUtils.getString(MyWebView1.this, "user_guid", "")
				+ "</element>";
		strXML += "<element id=" + "\"fileTitle\" des=\"文章标题\">" + TextUtils.htmlEncode(String.valueOf(title))
				+ "</element>";
		strXML += "<element id=" + "\"FileUrl\" des=\"文章路径\">" + TextUtils.htmlEncode(String.valueOf(book_url))
				+ "</element>";
		strXML += "</elements>";
		strXML += "</root>";
		HashMap<String, String> rpc = new HashMap<String, String>();
		rpc.put("docXmlInfo", strXML);
		rpc.put("usercode", "appmessage");
		WebServiceHelper.callWebService("http://203.0.113.20/messageNotification/WebService/MessageWebService.asmx",
				"CheckCollectByFileInfo", rpc, new WebServiceHelper.WebServiceCallBack() {

					/**
					 * 调用WEBSERVIER方法返回的结果
					 **/
					@Override
					public void callBack(SoapObject result) {

						if (result == null || result.equals("anytype")
								|| result.equals("anyType")) {
							Message msg = new Message();
							msg.obj = "操作失败";
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							String Result = result.getProperty("CheckCollectByFileInfoResult").toString();// 收藏成功返回1
																			// ,取消收藏成功返回3

							if (Result.equals("anytype") || Result.equals("anyType")
									|| Result.equals("")) {
								Message msg = new Message();
								msg.obj = "操作失败";
								msg.what = 0;
								handler.sendMessage(msg);
							} else if (Result.equals("1") || Result.equals("3")) {
								if (MyFavoritesActivity.activity != null) {
									MyFavoritesActivity.activity.handler
											.sendEmptyMessage(3);
								}
								if (Result.equals("1")) {
									Message msg = new Message();
									msg.obj = "收藏成功";
									msg.what = 0;
									handler.sendMessage(msg);
								} else if (Result.equals("3")) {
									Message msg = new Message();
									msg.obj = "取消收藏成功";
									msg.what = 0;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.obj = "操作失败";
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}
						// Dismisses only when a dialog is still showing, so a dialog that was
						// already closed is left alone.
						if(ProgressDialogUtils.isShow())
						{
							ProgressDialogUtils.dismissProgressDialog();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Unregisters from SysExitUtil. The back and GoBack paths also call RemoveActivity before
		// finish, so this can run a second time for the same screen.
		super.onDestroy();
        SysExitUtil.RemoveActivity(this);
	}

	/**
	 * Bridge exposed as window.handler. show hands a non-empty column name to the main thread as
	 * message 1.
	 */
	class HandlerTitle {
		@JavascriptInterface
		public void show(String data) {
			if(data!=null && !data.equals(""))
			{
				String t = data;
				if (t != null && !t.equals("")) {
					Message duMessage = new Message();
					duMessage.what = 1;
					duMessage.obj = t;
					handler.sendMessage(duMessage);
				}
			}
		}
	}
	
    /**
     * Bridge exposed as window.stub. Pages can read the saved text size (default 18), close the
     * screen, or claim back navigation. That claim lasts until the next link resets htmCanTransfer
     * in shouldOverrideUrlLoading.
     */
    class JavaScriptObj { 

        @JavascriptInterface 
        public int GetTextSize(){ 
            return Integer.valueOf(SpUtils.getString(MyWebView1.this,"webtextsize", "18"));            
        } 
           
        @JavascriptInterface 
        public void  GoBack() { 
        	SysExitUtil.RemoveActivity(MyWebView1.this);
        	MyWebView1.this.finish();
        }
           
        @JavascriptInterface 
        public void  HtmlCanTransfer() { 
           htmCanTransfer = true;
        } 
           
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if(htmCanTransfer){
			webview.loadUrl("javascript:webgoback()");
			llbottom.setVisibility(View.GONE);
			topimg.setVisibility(View.GONE);
			text_title.setVisibility(View.VISIBLE);
		}else{
			llbottom.setVisibility(View.GONE);
			topimg.setVisibility(View.GONE);
			text_title.setVisibility(View.VISIBLE);
		      
			// 按返回键
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
				// Leaving an article page clears its marker, as in onClick.
				if (bpop == false) {
					url_name = "";
					bpop = true;
				}
				
				if(book_url.contains("?appback=1")){
					webview.goBack();
					webview.goBack();
				}else{
					webview.goBack();
				}
				
				return true;
			}else{
				// With no history, unregisters and lets the default back handling close the
				// screen.
				SysExitUtil.RemoveActivity(this);
				return super.onKeyDown(keyCode, event);
			}
		}
		// Reached only when the page handles back itself; the key is consumed.
		return true;
	}
}
