/*
 * Activity that builds an authorization URL from credentials in its launch Intent, loads it in a
 * WebView and exposes a JavaScript object named "stub" to the page. When page script calls
 * UserLoadSuccess while the current main-frame page shares scheme, host and port with the
 * authorization address, the profile fields are saved through SpUtils. A message then goes to the
 * main-thread handler. The handler closes this screen and the login screen, and opens the personal
 * center first unless the intent's mark equals "finddeoart". The activity registers with
 * SysExitUtil on create and removes itself on destroy.
 */
package com.fenlerix.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.zhengwumoblie.PersonalCenter;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import java.io.File;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/***
 * 第三方登陆成功，webView
 * 
 * */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "InlinedApi" })
public class AuthorizationWebview extends Activity {

	private WebView webview; // webview
	private String userUid; // 用户ID

	private String loadUrl; // 获取到的httpurl
	private String other_nick_name;
	private String access_token;
	private String mark;
	// Volatile because the WebViewClient writes it on the UI thread while the JavaScript bridge
	// reads it on a background thread.
	private volatile String currentUrl; // 当前主框架页面地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.authorizationwebview);
		try {
			SysExitUtil.AddActivity(this);
			userUid = getIntent().getStringExtra("useruid");
			other_nick_name  = getIntent().getStringExtra("other_nick_name");
			access_token = getIntent().getStringExtra("access_token");
			// Query values are percent-encoded. A missing extra becomes the text "null"
			// in the URL.
			loadUrl = Constants.AuthorizationURL 
					+ "?type=" + Uri.encode(getIntent().getStringExtra("code"))
			        +"&openid="+Uri.encode(userUid)
					+"&access_token="+Uri.encode(access_token)
					+"&other_nick_name="+Uri.encode(other_nick_name);
			InitView();
           // Read after InitView, so if InitView throws, mark stays null and the handler takes the
           // personal-center branch.
           mark = getIntent().getStringExtra("mark");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 初始化视图控件 */
	private void InitView() throws Exception {
		// 顶部返回按钮
		LinearLayout linBack = (LinearLayout) findViewById(R.id.linback);
		linBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthorizationWebview.this.finish();
			}
		});
		
		LinearLayout linHome = (LinearLayout) findViewById(R.id.lin_home);
		linHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SysExitUtil.FinishActivity();
			}
		});
		// webview
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true keeps the
				// navigation from going to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Set again on finish so that after redirects the value names the page that
				// actually loaded.
				currentUrl = url;
			}

		});

		// 加载webview
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File file = new File((path + "/GovernmentMobile" + "/web"));
		if (!file.exists())
			file.mkdirs();

		// 不使用缓存
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 启用javascript
		webview.getSettings().setJavaScriptEnabled(true);

		// 启用放大缩小控制
		webview.getSettings().setBuiltInZoomControls(true);

		webview.getSettings().setUseWideViewPort(true);
		// 按屏幕宽度缩放页面
		webview.getSettings().setLoadWithOverviewMode(true);

		// 返回页面地址并加载
		webview.loadUrl(loadUrl);

		// 注入js到window对像中
		webview.addJavascriptInterface(new JavaScriptObj(), "stub");

	}

	/** 判断页面是否与授权地址同源 */
	private boolean isAuthorizationPage(String url) {
		// Null until the first onPageStarted, so calls made before any page starts are rejected.
		if (url == null)
			return false;
		Uri page = Uri.parse(url);
		// String.valueOf turns a null constant into the text "null", which parses with no host and
		// fails the check below.
		Uri base = Uri.parse(String.valueOf(Constants.AuthorizationURL));
		// getPort gives -1 when no port is written, so a page on the same host with an explicit
		// port 8443 compares 8443 with -1 and is rejected.
		return base.getHost() != null && base.getScheme() != null
				&& base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort();
	}

	/** 加载成功后，获取个人信息 **/
	class JavaScriptObj {
		/**
		 * 登陆成功,钩子函数：保存用户信息
		 */
		@JavascriptInterface
		public String UserLoadSuccess(String nickName, String phoneNum,
				String userName, String userHeadPic, String userGuid,
				String userEmial) {
			// Script on any other origin gets null back and nothing is stored.
			if (!isAuthorizationPage(currentUrl)) {
				return null;
			}
			SpUtils.setString(AuthorizationWebview.this, "user_guid", userGuid);
			SpUtils.setString(AuthorizationWebview.this, "nick_name", nickName);
			SpUtils.setString(AuthorizationWebview.this, "user_phone", phoneNum);
			SpUtils.setString(AuthorizationWebview.this, "user_email", userEmial);
			SpUtils.setString(AuthorizationWebview.this, "user_headpic", userHeadPic);
			SpUtils.setString(AuthorizationWebview.this, "user_name", userName);
			// Bridge methods run off the UI thread, so finishing activities and starting screens
			// is handed to the handler.
			handler.sendEmptyMessage(1);
			// Tells the page script that the profile was stored.
			return "android";

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the AddActivity call made in onCreate.
		SysExitUtil.RemoveActivity(this);
	};
	/** 异步回调 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// Null-safe comparison; only the exact text "finddeoart" skips opening the
					// personal center.
					if(mark!=null&&mark.equals("finddeoart")){
						finish();
						// Uses the login screen's static reference; any exception here is caught
						// and printed, and the remaining steps are skipped.
						UserLogin.userlogin.finish();
						SysExitUtil.RemoveActivity(AuthorizationWebview.this);
					}else{
						Intent intent = new Intent(AuthorizationWebview.this,
								PersonalCenter.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						finish();
						UserLogin.userlogin.finish();
						SysExitUtil.RemoveActivity(AuthorizationWebview.this);
					}
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message code 1 is the only case handled; every message also reaches the base
			// handler.
			super.handleMessage(msg);
		}

	};

}
