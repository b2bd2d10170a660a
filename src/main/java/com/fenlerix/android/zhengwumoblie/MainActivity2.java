/*
 * Home screen of the app: it wires a grid of tiles and buttons to other screens, and on start
 * checks the network and asks a SOAP web service for the newest version. The reply is parsed as
 * XML into a DownLoadBean. If its version string differs from the built-in one, a message to the
 * shared handler opens a prompt, and accepting starts a DownloadUpdate whose progress and failure
 * are handled as numbered handler messages. Back must be pressed twice within two seconds to
 * leave, which clears two cache folders and ends the process.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.bean.DownLoadBean;
import com.fenlerix.android.cordova.webview.CordovaWebviewActivity;
import com.fenlerix.android.utils.DensityUtil;
import com.fenlerix.android.utils.DownloadUpdate;
import com.fenlerix.android.utils.MyApplication;
import com.fenlerix.android.utils.NetworkUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.webview.FindDepartmentWebview;
import com.fenlerix.android.webview.MyWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MainActivity2 extends Activity
{
	/**
	 * Opens the information search page; it is the only plain button and shares the tiles'
	 * listener.
	 */
	private Button butSreach;
	private TextView text_key;

	/**
	 * Four bottom tabs handled by click, each opening its section with a right-to-left slide.
	 */
	private LinearLayout linGongKai,linGouTong, linWoDe,linBanShi;

	/**
	 * Eight tiles handled by touch rather than click, so they can play a press and release
	 * animation before navigating.
	 */
	private LinearLayout linGovernmentEmail, linNetworkPolitics,linNoticePublicity,linChiefNews, linInformationDisclosure,
	linLawGuide, linConvenienceServices,linFinddepartment;

	/**
	 * Text of the text_key view, captured once in onCreate; parseSignature compares the
	 * certificate's public key plus serial number against it.
	 */
	private String mKey;
	private Dialog dialog_accesscode;// 显示下载进度
	private Dialog dialogNewApp;// 询问是否下载新版本
	/**
	 * Filled in place by the version callback and later read for the download URL and length, so
	 * it must exist before UpdataApk runs.
	 */
	private DownLoadBean downloadmsg;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;
	private boolean isNetConn = false;
	/**
	 * Identifier for the download notification, for use as noticeid in addDownloadNotification.
	 */
	public static final int downNotiID = 519;
	/**
	 * Set only when the download dialog is built; handler case 6 writes the percentage here.
	 */
	private TextView textProleght;
	private ProgressBar progtessBar;
	/**
	 * Kept in public fields, so the posted notification and its manager stay reachable after
	 * addDownloadNotification returns.
	 */
	public Notification downloadNotification;
	public NotificationManager downloadNM;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity2);
		text_key = (TextView) findViewById(R.id.text_key);
		// Read before InitView so the key is fixed from the layout's initial text.
		mKey = text_key.getText().toString();
		downloadmsg = new DownLoadBean();
		InitView();
		// Runs after downloadmsg is created, because the web service callback writes into it.
		UpdataApk();// 更新APK
	}

	// 初始化view;
	private void InitView()
	{

		// One listener instance serves both the click-driven tabs and the touch-driven tiles.
		LinearLayoutOnclick linOnclick = new LinearLayoutOnclick();
		linGongKai = (LinearLayout) findViewById(R.id.linGongkai);
		linGongKai.setOnClickListener(linOnclick);
		linGouTong = (LinearLayout) findViewById(R.id.linGoutong);
		linGouTong.setOnClickListener(linOnclick);
		linBanShi = (LinearLayout) findViewById(R.id.linBanshi);
		linBanShi.setOnClickListener(linOnclick);
		linWoDe = (LinearLayout) findViewById(R.id.linWode);
		linWoDe.setOnClickListener(linOnclick);
		linGovernmentEmail = (LinearLayout) findViewById(R.id.governmentEmail);
		linGovernmentEmail.setOnTouchListener(linOnclick);
		linNetworkPolitics = (LinearLayout) findViewById(R.id.networkPolitics);
		linNetworkPolitics.setOnTouchListener(linOnclick);
		linNoticePublicity = (LinearLayout) findViewById(R.id.noticePublicity);
		linNoticePublicity.setOnTouchListener(linOnclick);
		linChiefNews = (LinearLayout) findViewById(R.id.chiefNews);
		linChiefNews.setOnTouchListener(linOnclick);
		linInformationDisclosure = (LinearLayout) findViewById(R.id.informationDisclosure);
		linInformationDisclosure.setOnTouchListener(linOnclick);
		linLawGuide = (LinearLayout) findViewById(R.id.lawGuide);
		linLawGuide.setOnTouchListener(linOnclick);
		linConvenienceServices = (LinearLayout) findViewById(R.id.convenienceServices);
		linConvenienceServices.setOnTouchListener(linOnclick);
		linFinddepartment = (LinearLayout) findViewById(R.id.finddepartment);
		linFinddepartment.setOnTouchListener(linOnclick);
		butSreach = (Button) findViewById(R.id.messageSreach);
		butSreach.setOnClickListener(linOnclick);

	}

	//当程序启动时调用此方法获取版本信息，并更新apk
	private void UpdataApk()
	{
		// Result is stored in a field; with no connection the version check is skipped and only a
		// toast appears.
		isNetConn = NetworkUtils.isConnected(this);
		if (!isNetConn)
		{
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		} else if (isNetConn)
		{
			GetServerVersion();// 更新APK
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	
	}

	// 检查APK新版本 
	private void GetServerVersion()
	{
		// The single SOAP parameter names which client's version record to return.
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("clientName", "android_Jiaozhou_gov");
		WebServiceHelper.callWebService("http://app.gov-portal.example:5050/newappdown/WebService/mobileInfoService.asmx", "GetVersion", properties, new WebServiceHelper.WebServiceCallBack()
		{
			@Override
			public void callBack(SoapObject result)
			{
				// A null result, or a GetVersionResult whose text is exactly anyType{}, ends the
				// check without prompting.
				if (result != null)
				{
					String Result = result.getProperty(
							"GetVersionResult").toString();
					if (!Result.equals("anyType{}"))
					{
						try
						{
							// The result string is re-encoded as UTF-8 bytes so the pull parser
							// can read it as a stream.
							XmlPullParser xmlPullParser = Xml.newPullParser();
							InputStream InputStreamXml = new ByteArrayInputStream(
									Result.getBytes("UTF-8"));
							xmlPullParser.setInput(InputStreamXml, "UTF-8");
							int eventType = xmlPullParser.getEventType();

							while (eventType != XmlPullParser.END_DOCUMENT)
							{
								String nodeName = xmlPullParser.getName();
								switch (eventType)
								{

								case XmlPullParser.START_TAG:
									// Attributes are read by position: 0 name, 1 version, 2
									// length, 3 URL. If several item tags appear, each overwrites
									// the bean, so the last one wins.
									if (nodeName.equals("item"))
									{
										downloadmsg
												.SetAppName(xmlPullParser
														.getAttributeValue(0));
										downloadmsg
												.SetAppVersion(xmlPullParser
														.getAttributeValue(1));
										downloadmsg
												.SetAppLength(xmlPullParser
														.getAttributeValue(2));
										downloadmsg
												.SetAppUrl(xmlPullParser
														.getAttributeValue(3));
									}
									break;
								default:
									break;
								}
								eventType = xmlPullParser.next();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}

						// Any version string other than 1.0.6, higher or lower, triggers the
						// prompt; for example a reply with version 1.0.7 sends message 7.
						if (!downloadmsg.GetAppVersion().equals("1.0.6"))
						{
							handler.sendEmptyMessage(7);
						}
					}
				}
			}
		});
	}

	/**
	 * Shared by the update flow: 6 updates download progress, 7 shows the update prompt, 4 closes
	 * it and 5 reports a failed download.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			//显示下载进度
			case 6:
				// The percentage arrives in the message's Bundle under progressValue.
				int progressCount = msg.getData().getInt("progressValue");

				// Below 100 the bar and label are updated, for example 42 shows 42%. At 100 or
				// more the dialog is dismissed instead.
				if (progressCount < 100)
				{
					// Guards against progress arriving before the user has accepted and the dialog
					// exists.
					if (dialog_accesscode != null)
					{
						textProleght.setText(progressCount + "%");
						progtessBar.setProgress(progressCount);
					}
				} else
				{

					if (dialog_accesscode != null
							&& dialog_accesscode.isShowing())
					{
						dialog_accesscode.dismiss();
					}
				}
				break;
			//询问是否下载安装新版本  
			case 7:

				dialogNewApp = new AlertDialog.Builder(MainActivity2.this) // 版本更新
				.setTitle("新版本提醒")
						.setMessage("下载青岛政务网最新版本")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										// The progress dialog is built only after the user
										// accepts, and it cannot be cancelled by touch or back
										// while downloading.
										dialog_accesscode = new AlertDialog.Builder(
												MainActivity2.this).create();
										LayoutInflater father = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										View vView=father.inflate(R.layout.versiondialog, null);
										progtessBar = (ProgressBar) vView.findViewById(R.id.progtessBar);
										textProleght = (TextView) vView.findViewById(R.id.proleght);
										LinearLayout lindialog = (LinearLayout)vView.findViewById(R.id.lindialog);
										
										DisplayMetrics dm = new DisplayMetrics();
										getWindowManager().getDefaultDisplay().getMetrics(dm); 
										int heightPixels = dm.heightPixels;
										int screenwight = dm.widthPixels;
										
										ViewGroup.LayoutParams layoutParams = lindialog.getLayoutParams();
										// Width is the screen width minus 40 dp converted by
										// DensityUtil. For example, if that conversion gives 120
										// on a 1080-pixel screen, the box is 960 pixels wide.
										layoutParams.width = screenwight - DensityUtil.dip2px(MainActivity2.this, 40);
										layoutParams.height = DensityUtil.dip2px(MainActivity2.this, 130);
										lindialog.setLayoutParams(layoutParams);

										textProleght = (TextView) vView.findViewById(R.id.proleght);
										textProleght.setText("0%");

										progtessBar.setMax(100);

										// setContentView is called after show, replacing the empty
										// AlertDialog body with the inflated progress layout.
										dialog_accesscode.show();
										dialog_accesscode
												.setCanceledOnTouchOutside(false);
										dialog_accesscode.setCancelable(false);
										// 将布局添加到对话框
										dialog_accesscode.setContentView(vView);

										// 开始下载新版本
										DownloadUpdate dw = new DownloadUpdate(
												"青岛政务网.apk",
												downloadmsg.GetAppUrl(),
												downloadmsg.GetAppLength(),
												MainActivity2.this, handler);

										dw.start();
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										// Cancel goes through the handler as message 4 rather than
										// dismissing directly.
										handler.sendEmptyMessage(4);
									}
								}).create();
				dialogNewApp.show();
				break;
			case 4:
				if (dialogNewApp.isShowing())
				{
					dialogNewApp.dismiss();
				}
				break;
			case 5:
				// Closes the progress dialog if it is open, then tells the user the download
				// failed.
				if (dialog_accesscode != null && dialog_accesscode.isShowing())
				{
					dialog_accesscode.dismiss();
				}
				Toast.makeText(MainActivity2.this, "下载失败", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 增加通知栏
	 */
	@SuppressWarnings("deprecation")
	public void addDownloadNotification(String apkname, int noticeid)
	{
		// Builds an old-style Notification with a custom RemoteViews layout: a 0 of 100 bar, the
		// apk name and 0%, with both texts set to white.
		downloadNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotification = new Notification(R.drawable.step_2_downnoti,
				apkname + "正在下载...", System.currentTimeMillis());
		downloadNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.step_2_notification);
		downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		downloadNotification.contentView.setTextViewText(R.id.down_tv, apkname);
		downloadNotification.contentView.setTextViewText(R.id.down_rate, "0%");

		downloadNotification.contentView.setTextColor(R.id.down_tv,
				Color.WHITE);
		downloadNotification.contentView.setTextColor(R.id.down_rate,
				Color.WHITE);
		// The PendingIntent wraps an empty Intent, giving the notification a content intent
		// without a named target.
		Intent notificationIntent = new Intent();
		downloadNotification.contentIntent = PendingIntent.getActivity(this,
				0, notificationIntent, 0);

		// Posting again with the same noticeid replaces the existing notification rather than
		// adding another.
		downloadNM.notify(noticeid, downloadNotification);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			long currentTime = System.currentTimeMillis();
			// Exits only if the previous hint was within 2000 ms. For example, presses at 10000
			// and 11500 ms exit, while 10000 and 12500 ms just show the hint again.
			if ((currentTime - exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else
			{
				try
				{
					// Before leaving, the web and Bitmap folders under GovernmentMobile on
					// external storage are deleted through MyApplication.
					String root = Environment.getExternalStorageDirectory()
							.getAbsolutePath();

					File file = new File(root + "/GovernmentMobile/web");
					MyApplication myapp = (MyApplication) getApplication();
					myapp.deleteFile(file);

					File fileBitmap = new File(root + "/GovernmentMobile/Bitmap");
					myapp.deleteFile(fileBitmap);

					// Sends the user to the home screen, finishes this activity, then kills the
					// process and exits the VM.
					Intent MyIntent = new Intent(Intent.ACTION_MAIN);
					MyIntent.addCategory(Intent.CATEGORY_HOME);
					startActivity(MyIntent);
					finish();
					android.os.Process.killProcess(android.os.Process
							.myPid());
					System.exit(0);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Back is always consumed, even when cleanup throws, so the default back behaviour
			// never finishes the activity here.
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	//获取签名信息，并判断是不是在指定网站下载的。
	private String getSingInfo()
	{
		// Returns an empty string if the package lookup or certificate parsing fails.
		String mk = "";
		try
		{
			// Looks up signatures for the named package and uses only the first signature.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					"fenlerix.mobile.governmentwebsite", PackageManager.GET_SIGNATURES);
			Signature sign = packageInfo.signatures[0];
			mk = parseSignature(sign.toByteArray());

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return mk;
	}

	private String parseSignature(byte[] signature)
	{
		String signNumber = "";
		try
		{
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			// The key is the public key's toString text followed by the decimal serial number;
			// only an exact match with mKey re-runs InitView and UpdataApk.
			String pubKey = cert.getPublicKey().toString();
			signNumber = cert.getSerialNumber().toString();
			String key = pubKey + signNumber;
			if (key.equals(mKey))
			{
				InitView();
				UpdataApk();
			} else
			{
				Toast.makeText(MainActivity2.this,
						"签名被篡改，请到指定网站下载应用", Toast.LENGTH_SHORT).show();
			}
		} catch (CertificateException e)
		{
			e.printStackTrace();
		}
		// Returns the serial number whether or not the key matched; it stays empty if certificate
		// parsing throws.
		return signNumber;
	}

	private class LinearLayoutOnclick implements View.OnClickListener,
			View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			// Both animations are loaded fresh on every touch event.
			Animation animDwon = AnimationUtils.loadAnimation(
					MainActivity2.this, R.anim.lin_show_down);
			Animation animUp = AnimationUtils.loadAnimation(MainActivity2.this,
					R.anim.lin_show_up);
			LinearLayout layout = (LinearLayout) v;
			switch (event.getAction())
			{
			// Press plays the down animation and holds its end state until release.
			case MotionEvent.ACTION_DOWN:
				layout.startAnimation(animDwon);
				animDwon.setFillAfter(true);
				break;
			// Navigation happens on finger up, chosen by the touched tile's id.
			case MotionEvent.ACTION_UP:
				layout.startAnimation(animUp);
				animUp.setFillAfter(true);
				switch (v.getId())
				{
				case R.id.governmentEmail:
					// 政府邮箱首页
					Intent intent = new Intent(MainActivity2.this,
							GovermentEmail.class);
					intent.putExtra("CurrentItem", "0");
					startActivity(intent);
					break;
				case R.id.networkPolitics:
					// 网络问政首页
					Intent intent2 = new Intent(MainActivity2.this,
							NewPolitics.class);
					intent2.putExtra("CurrentItem", "0");
					startActivity(intent2);
					break;
				case R.id.noticePublicity:
					// 公告公示模块
					Intent intent3 = new Intent(MainActivity2.this,
							MyWebView.class);
					intent3.putExtra("WEBURL", "http://wx.gov-portal.example/n172/n1524/wxindex.html");
					intent3.putExtra("WEBTITLE", "公告公示");
					startActivity(intent3);
					break;
				case R.id.chiefNews:
					// 局长之声
					Intent intent4 = new Intent(MainActivity2.this,
							ChiefNewsActivity.class);
					startActivity(intent4);
					break;
				case R.id.informationDisclosure:
					// 政府信息公开予以公开目录
					Intent intent5 = new Intent(MainActivity2.this,
							DocumentFragmentActivity.class);
					startActivity(intent5);
					break;
				case R.id.lawGuide:
					// 办事指南
					Intent intent6 = new Intent(MainActivity2.this,
							MyWebView.class);
					intent6.putExtra("WEBURL", "http://bsfw.gov-portal.example/bsfw/mobile/notitle/index.htm");
					intent6.putExtra("WEBTITLE", "办事指南");
					startActivity(intent6);
					break;
				case R.id.convenienceServices:
					// 便民服务
					Intent intent7 = new Intent(MainActivity2.this,
							FindDepartmentWebview.class);
					intent7.putExtra("WEBURL", "http://data.gov-portal.example/data/mobile/index.htm");
					intent7.putExtra("WEBTITLE", "数据开放");
					startActivity(intent7);
					break;
				case R.id.finddepartment:
					Intent intent8 = new Intent(MainActivity2.this,
							CordovaWebviewActivity.class);
					intent8.putExtra("appType", "0");
					startActivity(intent8);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			// Returning true consumes every touch event on the tiles, including moves and cancels.
			return true;
		}

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.messageSreach:// 跳转到信息查询界面
			{
				Intent intent8 = new Intent(MainActivity2.this,
						MyWebView.class);
				intent8.putExtra("WEBURL", "http://203.0.113.14:8090/hdbm/website/cms/NTSearchCmsInfo.aspx");
				intent8.putExtra("WEBTITLE", "信息查询");
				startActivity(intent8);
				break;
			}
			case R.id.linGongkai:
			{
				Intent intent = new Intent(MainActivity2.this,
						InformationFragmentActivity.class);
				intent.putExtra("WEBURL", "");
				intent.putExtra("WEBTITLE", "信息公开");
				startActivity(intent);
				MainActivity2.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			case R.id.linGoutong:
			{
				Intent intent = new Intent(MainActivity2.this,
						ZMGT_Activity.class);
				intent.putExtra("WEBTITLE", "政民沟通");
				startActivity(intent);	
				MainActivity2.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}
			case R.id.linBanshi:
			{
				Intent intent = new Intent(MainActivity2.this,
						BSFW_Activity.class);
				intent.putExtra("WEBTITLE", "办事服务");
				startActivity(intent);
				MainActivity2.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			}

			case R.id.linWode:
			{
				// A non-empty user_guid in SpUtils counts as logged in and opens PersonalCenter;
				// otherwise UserLogin opens with Mark set to userlogin.
				if (SpUtils.getString(MainActivity2.this, "user_guid", "") != null
						&& !SpUtils.getString(MainActivity2.this, "user_guid", "")
						.equals(""))
				{
					Intent intent = new Intent(MainActivity2.this,
							PersonalCenter.class);
					startActivity(intent);
					MainActivity2.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else
				{
					Intent intent = new Intent(MainActivity2.this,
							UserLogin.class);
					intent.putExtra("Mark", "userlogin");
					startActivity(intent);
					MainActivity2.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			}

			default:
				break;

			}
		}

	}
}
