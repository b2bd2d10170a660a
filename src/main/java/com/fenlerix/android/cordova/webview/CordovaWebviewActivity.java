/*
 * Hosts a Cordova page behind a full-screen loading dialog, gives the page a JavaScript bridge,
 * and checks a SOAP web service for a newer app version. onCreate shows the dialog, loads
 * launchUrl, registers the bridge as "stub" and starts the version check. onMessage closes the
 * dialog once the page reports onPageFinished. The version callback fills downloadmsg and posts
 * message 7 to handler, which shows an update prompt. Accepting the prompt builds a progress
 * dialog and starts a DownloadUpdate thread with that handler, whose cases 5 and 6 close or update
 * the dialog. Back presses go through a two-press exit that deletes two cache folders and kills
 * the process.
 */
package com.fenlerix.android.cordova.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.bean.DownLoadBean;
import com.fenlerix.android.utils.CustomProgressDialog;
import com.fenlerix.android.utils.DensityUtil;
import com.fenlerix.android.utils.DownloadUpdate;
import com.fenlerix.android.utils.MyApplication;
import com.fenlerix.android.utils.NetworkUtils;
import com.fenlerix.android.utils.UnDoubleClick;
import com.fenlerix.android.webview.LoadCordovaUrl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.cordova.CordovaActivity;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class CordovaWebviewActivity extends CordovaActivity {
	// 强制升级使用控件
	private Dialog dialog_accesscode, dialogNewApp;
	/**
	 * progtessBar and textProleght live inside the inflated versiondialog view; they are assigned
	 * in the accept handler and read by message 6.
	 */
	private ProgressBar progtessBar;
	private TextView textProleght;
	private boolean isNetConn;
	// 提交等待对话框
	public CustomProgressDialog dialog;
	//下载文件通知
	public Notification downloadNotification;
	public NotificationManager downloadNM;
	/**
	 * Filled by the SOAP callback and read when the download starts.
	 */
	private DownLoadBean downloadmsg;
	//记录按下时间
	private long exitTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception is swallowed, so a failing step silently skips every later one, including
		// the version check.
		try {
			dialog = CustomProgressDialog.createDialog(CordovaWebviewActivity.this);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setMessage("正在加载数据..."); 
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// Filling the screen keeps the web view covered until the page finishes loading.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.show();

			// Created before the asynchronous version check so its callback has an object to fill.
			downloadmsg=new DownLoadBean();
			loadUrl(launchUrl);
			((WebView) getView()).addJavascriptInterface(new JavaScriptObj(), "stub");
			UpdataApk();
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so Cordova's own back handling never runs for
		// this key.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exposed to page script as "stub"; its methods are invoked from JavaScript on a thread other
	 * than the UI thread.
	 */
	class JavaScriptObj {
		@JavascriptInterface
		public void GoLoadUrl(String url,String title){
			// The LoadCordovaUrl activity opens, with the link and title as extras, only when
			// isFastClick returns false.
			if(!UnDoubleClick.isFastClick()){
				Intent intent = new Intent(CordovaWebviewActivity.this, LoadCordovaUrl.class);
				intent.putExtra("linkurl", url);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		// 页面加载完成后关闭加载对话框
		if ("onPageFinished".equals(id)) {
			// Runs for every page that finishes loading, not only the first.
			dialog.dismiss();
		}
		return super.onMessage(id, data);
	}

	/**
	 * Without a connection only a toast appears and no server call is made; the else-if condition
	 * is always true when reached.
	 */
	public void UpdataApk() throws Exception {
		isNetConn = NetworkUtils.isConnected(CordovaWebviewActivity.this);
		if (!isNetConn) {
			Toast.makeText(CordovaWebviewActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		} else if (isNetConn) {
			GetServerVersion();
		}
	}

	private void GetServerVersion() throws Exception {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("clientName", "android_Jiaozhou_gov");
		WebServiceHelper.callWebService("http://app.example:5050/newappdown/WebService/mobileInfoService.asmx", "GetVersion", properties, new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null) {
							// The result property holds XML as text; the value "anyType{}" is
							// treated as empty, and then nothing is parsed or prompted.
							String Result = result.getProperty("GetVersionResult")
									.toString();
							if (!Result.equals("anyType{}")) {
								try {
									XmlPullParser xmlPullParser = Xml.newPullParser();
									InputStream InputStreamXml = new ByteArrayInputStream(Result.getBytes("UTF-8"));
									xmlPullParser.setInput(InputStreamXml, "UTF-8");
									// 得到当前的事件类型
									int eventType = xmlPullParser.getEventType();
									// Only START_TAG events named "item" are read, and attributes
									// are taken by position (0 name, 1 version, 2 length, 3 url),
									// so the server's attribute order matters. A later item
									// overwrites an earlier one.
									while (eventType != XmlPullParser.END_DOCUMENT) { // 如果事件不是文档结束
										String nodeName = xmlPullParser.getName();
										switch (eventType) { // 获取事件类型
										case XmlPullParser.START_TAG:
											if (nodeName.equals("item")) {
												downloadmsg.SetAppName(xmlPullParser.getAttributeValue(0));
												downloadmsg.SetAppVersion(xmlPullParser.getAttributeValue(1));
												downloadmsg.SetAppLength(xmlPullParser.getAttributeValue(2));
												downloadmsg.SetAppUrl(xmlPullParser.getAttributeValue(3));
											}
											break;
										}
										eventType = xmlPullParser.next();
										// 从解析器中获取下一次的事件类型 开始，--->>text,--->>
										// end_tag
									}
								} catch (Exception e) {
									// A parse error is only printed; the version comparison below
									// still runs on whatever fields were set.
									e.printStackTrace();
								}
								// 服务端版本与当前版本不同时提示更新
								if(!downloadmsg.GetAppVersion().equals("1.0.6")){
									// Showing the dialog is left to handler, which was created on
									// the main thread.
									handler.sendEmptyMessage(7);
								}
							} 
						} 
					} 
				});
	}
	

	/**
	 * Message codes: 4 closes the prompt, 5 reports a failed download, 6 carries progress, 7 shows
	 * the update prompt.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 5:
					// 下载失败
					if (dialog_accesscode != null&& dialog_accesscode.isShowing()) {
						dialog_accesscode.dismiss();
					}
					Toast.makeText(CordovaWebviewActivity.this, "下载失败",Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// For example, 42 shows "42%" and sets the bar to 42. Any value of 100 or more
					// closes the dialog instead.
					int i = msg.getData().getInt("progressValue");
					if (i < 100) {
						if (dialog_accesscode != null) {
							textProleght.setText(new StringBuilder().append(i).append("%").toString());
							progtessBar.setProgress(i);
						}
					} else {
						if (dialog_accesscode != null&& dialog_accesscode.isShowing()) {
							dialog_accesscode.dismiss();
						}
					}
					break;
				case 7:
					//提示下载新版本
					dialogNewApp=new AlertDialog.Builder(CordovaWebviewActivity.this)
					.setTitle("新版本提醒")
					.setMessage("请下载最新版本")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Runs only when the user accepts; the dialog, its view and
									// the download are all created here.
									dialog_accesscode = new AlertDialog.Builder(CordovaWebviewActivity.this)
											.create();
									LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View vView = inflater.inflate(R.layout.versiondialog, null);

									progtessBar = (ProgressBar) vView
											.findViewById(R.id.progtessBar);
									textProleght = (TextView) vView
											.findViewById(R.id.proleght);
									LinearLayout lindialog = (LinearLayout) vView
											.findViewById(R.id.lindialog);
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay()
											.getMetrics(dm);
									int heightPixels = dm.heightPixels;
									int screenwight = dm.widthPixels;
									ViewGroup.LayoutParams lp = lindialog.getLayoutParams();
									// The width leaves 40dp of margin out of the screen width, and
									// the height is a fixed 130dp, both converted to pixels by
									// DensityUtil.
									lp.width = (screenwight - DensityUtil.dip2px(CordovaWebviewActivity.this, 40));
									lp.height = DensityUtil.dip2px(CordovaWebviewActivity.this,	130);
									lindialog.setLayoutParams(lp);
									textProleght = (TextView) vView.findViewById(R.id.proleght);
									textProleght.setText("0%");
									progtessBar.setMax(100);
									dialog_accesscode.show();
									dialog_accesscode.setCanceledOnTouchOutside(false);
									dialog_accesscode.setCancelable(false);
									// setContentView comes after show(), once the AlertDialog has
									// built its own layout, so the inflated view replaces it.
									dialog_accesscode.setContentView(vView);
									// The file name, URL and length come from downloadmsg. The
									// handler is passed along so the thread can report back
									// through messages 5 and 6.
									DownloadUpdate dw = new DownloadUpdate("胶州政务.apk", downloadmsg.GetAppUrl(), downloadmsg.GetAppLength(), CordovaWebviewActivity.this, handler);
									dw.start();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel posts 4 so that closing the prompt also goes through
									// the handler.
									handler.sendEmptyMessage(4);
								}
							}).create();
					dialogNewApp.show();
					break;
				case 4:
					if (dialogNewApp.isShowing()) {
						dialogNewApp.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				// An exception in any case is only printed, and the message is dropped.
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Builds a notification with a custom layout at 0% and posts it under noticeid. Posting again
	 * with the same id replaces the earlier notification.
	 */
	public void addDownloadNotification(String apkname,int noticeid) throws Exception {
		downloadNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotification = new Notification(R.drawable.step_2_downnoti, apkname + "正在下载...", System.currentTimeMillis());
		downloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.step_2_notification);
		downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		downloadNotification.contentView.setTextViewText(R.id.down_tv, apkname);
		downloadNotification.contentView.setTextViewText(R.id.down_rate, "0%");
		downloadNotification.contentView.setTextColor(R.id.down_tv, android.graphics.Color.WHITE);
		downloadNotification.contentView.setTextColor(R.id.down_rate, android.graphics.Color.WHITE);
		Intent notificationIntent = new Intent();
		downloadNotification.contentIntent = PendingIntent.getActivity(CordovaWebviewActivity.this, 0, notificationIntent, 0);
		downloadNM.notify(noticeid, downloadNotification);
	}
	
	/**
	 * 退出应用
	 */
	public void  ExitApp(){
		// A press at t=10000 shows the toast; a second press at 11500 is 1500 ms later and exits,
		// while one at 12600 would only show the toast again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			try {
				// Deletes the web and Bitmap folders under the external storage root through
				// MyApplication.deleteFile.
				String ss= Environment.getExternalStorageDirectory().getAbsolutePath();//手机固化卡路径
				File file=new File(ss+"/GovernmentMobile/web");
				MyApplication myapp=(MyApplication) getApplication();
				myapp.deleteFile(file);
				myapp.deleteFile(new File(ss+"/GovernmentMobile/Bitmap"));
				// The launcher comes to the front before the activity finishes and the process is
				// killed.
				Intent MyIntent=new Intent("android.intent.action.MAIN");  
				MyIntent.addCategory("android.intent.category.HOME");  
				startActivity(MyIntent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
				System.exit(0);  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
