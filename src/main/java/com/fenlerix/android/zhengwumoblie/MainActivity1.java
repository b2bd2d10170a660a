/*
 * Builds a home screen with a large circle, a smaller circle centred inside it, and six labelled
 * icon buttons placed around the ring between them. Header buttons for login and navigation and
 * four menu buttons sit alongside; each tap starts another screen, often a web view given a page
 * address and a title. onCreate records the screen size and radii in static fields before InitView
 * lays out the views, because every position is computed from them. InitView ends by checking
 * connectivity and asking a SOAP service for the current version; a reply with another version
 * makes the shared Handler show an update dialog. Its confirm button starts a download whose
 * progress appears in a status-bar notification refreshed through the same Handler.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.bean.DownLoadBean;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.DownloadUpdate;
import com.fenlerix.android.utils.NetworkUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.webview.DingYueWebView;
import com.fenlerix.android.webview.MyWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * Layout geometry lives in static fields so it can be read without an instance; onCreate
 * overwrites it each time it runs.
 */
public class MainActivity1 extends Activity {

	//============================================================
	public static int topMargin = 40; /*大园与屏幕四周的距离*/
	/**
	 * Gap in pixels between each screen side and the big circle; bigR, the big circle's size and
	 * the icon x positions all depend on it, so both sides share this one value.
	 */
	public static int leftMargin = 8;
	/**
	 * Set in onCreate as width / 2 - leftMargin, with integer division done before the float
	 * store, so a 1080 px wide screen gives 540 - 8 = 532.
	 */
	public static float bigR ; /*大园半径*/
	/**
	 * A third of bigR truncated to int, assigned in InitView; a bigR of 532 gives 177.
	 */
	public static int smallR;/*小园半径*/
	/**
	 * Screen width in pixels from the default display; the circle is sized from width only, so it
	 * stays square whatever the height.
	 */
	public static int width; /*屏幕宽*/
	public static int height;
	/**
	 * Extra width added to each ring button beyond its icon; onCreate replaces the initial 350 and
	 * 250 from bigR before InitView reads them.
	 */
	private int logoAddSizeWidth = 350;
	private int logoAddSizeheight = 250;
	/**
	 * Side of the square each ring icon is drawn at; it starts at 0 and only grows while InitView
	 * runs.
	 */
	private int logo_size; /*logo的大小*/
	/**
	 * Static reference to the current activity, used as the Context for every view InitView builds
	 * in code; set in onCreate before InitView runs.
	 */
	public static MainActivity1 circleClass;
	/**
	 * Big circle button whose background the touch listener swaps to highlight the pressed ring
	 * item.
	 */
	private static ImageButton bigImage;
	private static RelativeLayout addRela; /*BigCircle*/
	//============================================================

	private Button image_zwyw; /*政务要闻*/
	private Button image_gggs; /*公告公示*/
	private Button image_zxwz; /*在线问政*/
	private Button image_zfxx; /*政府信箱*/
	private Button image_zfgw; /*政府公文*/
	private Button image_bmgw; /*部门公文*/
	private Button but_xxgk; /*信息公开*/
	private Button but_zmgt; /*政民沟通*/
	private Button but_bsfw; /*办事服务*/
	private Button but_xxcx; /*信息查询*/

	private ImageButton but_fl;//分类
	private ImageButton but_login;//登录

	/**
	 * Update prompt, built only when UpdataApk finds a network, then shown by Handler message 7 or
	 * dismissed by message 4.
	 */
	private Dialog dialogNewApp;
	public NotificationManager downloadNM;
	/**
	 * Created by addDownloadNotification; Handler message 6 updates its progress view and reposts
	 * it under downNotiID.
	 */
	public Notification downloadNotification;
	/**
	 * A fixed id, so each repost replaces the same status-bar entry instead of adding another.
	 */
	public static final int downNotiID = 519;
	/**
	 * Filled from the version service reply; its URL and length feed the download started from the
	 * dialog.
	 */
	private DownLoadBean downloadmsg;// 更新消息集合

	/**
	 * Time of the last back press that showed the exit hint; the starting 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;
	private boolean isNetConn = false;
	private String mKey;
	private TextView text_key;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);

		// Takes the package of the top activity in the most recent running task and stores it in
		// Constants.PACKAGE_NAME for other classes.
		ComponentName cn = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
		Constants.PACKAGE_NAME = cn.getPackageName();
		
		downloadmsg = new DownLoadBean();
		// 初始化大小圆
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; the value is kept in
		// Constants.MOBILEONLYMARK.
		Constants.MOBILEONLYMARK = tm.getDeviceId();

		// Must run before InitView, which builds each view with circleClass as its Context.
		circleClass = this;
		bigR  = width / 2 - leftMargin;
		/** 调整Fllogo的大小*/
		logoAddSizeWidth = (int) (bigR * 2/3) + 50;
		logoAddSizeheight = (int) (bigR * 2/6);

		downloadmsg = new DownLoadBean();
		text_key=(TextView) findViewById(R.id.text_key);
		mKey=text_key.getText().toString();
		InitView();

	}
	/**
	 * One listener serves every button: onClick routes by comparing the clicked view with each
	 * field, and onTouch only highlights the big circle for the six ring buttons.
	 */
	private class ButtonOnclickLisneter implements View.OnClickListener, View.OnTouchListener{
		@Override
		public void onClick(View view) {
			// View does not override equals, so this is an identity test; a view that matches no
			// branch does nothing.
			if (view.equals(image_zwyw)) { /*政务要闻*/
				// Web items open MyWebView with the page address in WEBURL and the header text in
				// WEBTITLE.
				Intent intent = new Intent(MainActivity1.this , MyWebView.class);
				intent.putExtra("WEBURL","http://portal.example/n172/n1530/index.html");
				intent.putExtra("WEBTITLE", "政务要闻");
				startActivity(intent);
			}else if(view.equals(image_gggs)) { /*公告公示*/
				Intent intent = new Intent(MainActivity1.this , MyWebView.class);
				intent.putExtra("WEBURL","http://portal.example/n172/n1524/wxindex.html");
				intent.putExtra("WEBTITLE", "公告公示");
				startActivity(intent);
			}else if(view.equals(image_zxwz)) {/*在线问政*/
				Intent intent = new Intent(MainActivity1.this , NewPolitics.class);
				// The extra is the String "0", so a receiver reading it as an int extra would get
				// its default value instead.
				intent.putExtra("CurrentItem","0");
				startActivity(intent);	
			}else if(view.equals(image_zfxx)) { /*政府信箱*/
				Intent intent = new Intent(MainActivity1.this , GovermentEmailActivitiy.class);
				startActivity(intent);
			}else if(view.equals(image_zfgw))/*政府公文*/ {
				Intent intent = new Intent(MainActivity1.this , MyWebView.class);
				intent.putExtra("WEBURL","http://portal.example/n172/n68422/n68424/index.html");
				intent.putExtra("WEBTITLE", "政府公文");
				startActivity(intent);
			}else if(view.equals(image_bmgw))/*部门公文*/ {
				Intent intent = new Intent(MainActivity1.this , MyWebView.class);
				intent.putExtra("WEBURL","http://portal.example/n172/n68422/n68743/index.html");
				intent.putExtra("WEBTITLE", "部门公文");
				startActivity(intent);
			}else if(view.equals(but_fl)) //导航
			{
				// The navigation page uses DingYueWebView, which gets its address under URL rather
				// than WEBURL, plus an empty GUID.
				Intent intent=new Intent(MainActivity1.this,DingYueWebView.class);
				intent.putExtra("GUID", "");
				intent.putExtra("WEBTITLE","导航");
				intent.putExtra("URL","http://portal.example/n172/Navigation.html");
				startActivity(intent);
			}
			else if(view.equals(but_login))//登录跳转到个人中心
			{
				// An empty stored user_guid, the default when none is saved, is treated as logged
				// out; onResume uses the same test to pick the button icon.
				String userid=SpUtils.getString(MainActivity1.this, "user_guid", "");
				if (userid==null|| userid.equals("")) {
					Intent intent=new Intent(MainActivity1.this, UserLogin.class);
					intent.putExtra("Mark","userlogin");
					startActivity(intent);
					// Called right after startActivity so the slide-from-right transition applies
					// to this launch.
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					Intent intent = new Intent(MainActivity1.this, PersonalCenter.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}else if(view.equals(but_xxgk)) //信息公开
			{
				// WEBURL is sent empty; this screen only gets a title.
				Intent intent = new Intent(MainActivity1.this , InformationFragmentActivity.class);
				intent.putExtra("WEBURL","");
				intent.putExtra("WEBTITLE", "信息公开");
				startActivity(intent);
			}else if(view.equals(but_zmgt))//政民沟通
			{
				Intent intent = new Intent(MainActivity1.this , ZMGT_Activity.class);
				intent.putExtra("WEBTITLE", "政民沟通");
				startActivity(intent);
			}else if(view.equals(but_bsfw))//办事服务
			{
				Intent intent = new Intent(MainActivity1.this , BSFW_Activity.class);
				intent.putExtra("WEBTITLE", "办事服务");
				startActivity(intent);
			}else if(view.equals(but_xxcx))//信息查询
			{
				Intent intent = new Intent(MainActivity1.this , MyWebView.class);
				intent.putExtra("WEBURL","http://203.0.113.14:8090/hdbm/website/cms/NTSearchCmsInfo.aspx");
				intent.putExtra("WEBTITLE", "信息查询");
				startActivity(intent);
			}
		}
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// On press the big circle takes the artwork for the touched ring item; header and menu
			// buttons never get this listener.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if(view.equals(image_zwyw)) { /*政务要闻*/
					bigImage.setBackgroundResource(R.drawable.yuan_zwyw);
				}else if(view.equals(image_gggs)) { /*公告公示*/
					bigImage.setBackgroundResource(R.drawable.yuan_gggs);
				}else if(view.equals(image_zxwz)) { /*在线问政*/
					bigImage.setBackgroundResource(R.drawable.yuan_zxwz);
				}else if(view.equals(image_zfxx)) { /*政府信箱*/
					bigImage.setBackgroundResource(R.drawable.yuan_zfxx);
				}else if(view.equals(image_zfgw)) { /*政府公文*/
					bigImage.setBackgroundResource(R.drawable.yuan_zfgw);
				}else if(view.equals(image_bmgw)) { /*部门公文*/
					bigImage.setBackgroundResource(R.drawable.yuan_bmgw);
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				// The restore is delayed 100 ms so even a short tap shows the highlight, and it is
				// posted through the activity Handler to run on the main thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bigImage.setBackgroundResource(R.drawable.main_yuan);
					}
				}, 100);
			}
			// Returning false leaves the event unconsumed, so the button's own click handling
			// still runs and onClick fires.
			return false;
		}
	}
	/*
	 * *初始化View
	 * */
	private void InitView() {
		ButtonOnclickLisneter onlisneter = new ButtonOnclickLisneter();
		//Logo分类
		but_fl=(ImageButton) findViewById(R.id.main_but_fl);
		but_fl.setOnClickListener(onlisneter);//分类点击事件
		but_login=(ImageButton) findViewById(R.id.main_but_login);
		but_login.setOnClickListener(onlisneter);//登录或者个人中心点击事件
		/***新加的菜单点击事件*****/
		but_xxgk=(Button) findViewById(R.id.but_xxgk);
		but_xxgk.setOnClickListener(onlisneter);//信息公开点击事件
		but_zmgt=(Button) findViewById(R.id.but_zmgt);
		but_zmgt.setOnClickListener(onlisneter);//政民沟通点击事件
		but_bsfw=(Button) findViewById(R.id.but_bsfw);
		but_bsfw.setOnClickListener(onlisneter);//办事服务点击事件
		but_xxcx=(Button) findViewById(R.id.but_xxcx);
		but_xxcx.setOnClickListener(onlisneter);//信息查询点击事件

		/***
		 * 大小圆及BigCircle
		 */
		addRela = (RelativeLayout) findViewById(R.id.addRelative);

		bigImage = new ImageButton(circleClass);
		bigImage.setBackgroundResource(R.drawable.main_yuan);
		// The big circle is a square 2 * bigR wide when the width is even, since width - 2 *
		// leftMargin equals 2 * (width / 2 - leftMargin); 1080 gives 1064.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.height = width - leftMargin * 2;
		lp.width = width - leftMargin * 2;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The top edge sits topMargin below the container top, so the circle's centre is at y =
		// topMargin + bigR, which every ring position below builds on.
		lp.topMargin = topMargin;

		addRela.addView(bigImage, lp); /*添加一个园*/

		// The small circle is placed with setX and setY; its diameter is 2 * smallR and its centre
		// is at x = width / 2, y = width / 2 + 35, so width 1080 and smallR 177 put its corner at
		// (363, 398).
		smallR = (int) (bigR / 3);		
		ImageButton smallImage = new ImageButton(circleClass);
		smallImage.setBackgroundResource(R.drawable.smallcircle);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.height = smallR * 2;
		lp1.width  = smallR * 2;
		smallImage.setY(width/2 + 15 + 20 - lp1.height/2);
		smallImage.setX(width/2 - lp1.height/2);
		addRela.addView(smallImage,lp1); /*添加一个小园*/

		/********************政务要闻*******************/
		image_zwyw = new Button(circleClass);
		image_zwyw.setText("政务要闻");
		Drawable drawa_zwyw = getResources().getDrawable(R.drawable.ico_zwyw);
		// logo_size starts at 0, so the first icon sets it to half that drawable's minimum width;
		// each later icon raises it only if its own half width is larger, then is drawn at the
		// running value. setBounds is required because setCompoundDrawables draws with the bounds
		// already set.
		if (logo_size < drawa_zwyw.getMinimumWidth()/2) {
			logo_size = drawa_zwyw.getMinimumWidth()/2;
			drawa_zwyw.setBounds(0, 0, logo_size, logo_size);
		}else{
			drawa_zwyw.setBounds(0, 0, logo_size, logo_size);
		}
		image_zwyw.setCompoundDrawables(null, drawa_zwyw, null, null);
		image_zwyw.setBackgroundResource(0);
		image_zwyw.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp_zwyw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Button size is icon size plus the extras from onCreate; subtracting half of it from each
		// computed centre gives the top-left corner that setX and setY expect.
		lp_zwyw.width = logo_size + logoAddSizeWidth;
		lp_zwyw.height= logo_size + logoAddSizeheight;
		// The six ring items sit on the circle of radius (bigR + smallR) / 2, halfway across the
		// ring, 60 degrees apart. This upper-left one has its centre at bigR - (bigR + smallR) / 4
		// across and bigR - (bigR + smallR) * sqrt(3) / 4 down from the big circle's corner; 532
		// and 177 give about (354.75, 225.0).
		float lt_x_zwyw = leftMargin + (3*bigR - smallR)/4 - lp_zwyw.width/2;
		float lt_y_zwyw = topMargin + ((4-(float)Math.sqrt(3))*bigR - (float)Math.sqrt(3)* smallR) /4 - lp_zwyw.height/2;
		image_zwyw.setX(lt_x_zwyw);
		image_zwyw.setY(lt_y_zwyw);

		addRela.addView(image_zwyw, lp_zwyw); /*添加政务要闻的图标*/
		image_zwyw.setOnClickListener(onlisneter);
		// Click opens the item's screen; touch drives the big circle highlight.
		image_zwyw.setOnTouchListener(onlisneter);
		/********************政务要闻*******************/

		/*******************公告公示*******************/
		image_gggs = new Button(circleClass);

		image_gggs.setText("公告公示");
		Drawable drawa_gggs = getResources().getDrawable(R.drawable.ico_gggs);
		if (logo_size < drawa_gggs.getMinimumWidth()/2) {
			logo_size = drawa_gggs.getMinimumWidth()/2;
			drawa_gggs.setBounds(0, 0, logo_size, logo_size);
		}else{
			drawa_gggs.setBounds(0, 0, logo_size, logo_size);
		}
		image_gggs.setCompoundDrawables(null, drawa_gggs, null, null);
		image_gggs.setBackgroundResource(0);
		image_gggs.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp_gggs = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_gggs.width = logo_size + logoAddSizeWidth;
		lp_gggs.height= logo_size + logoAddSizeheight;
		// Mirrors the upper-left item across the vertical centre line: the centre x is bigR +
		// (bigR + smallR) / 4 and the y is shared.
		float rt_x_gggs = leftMargin + bigR + (bigR+smallR)/4 - lp_gggs.width/2;
		float rt_y_gggs = lt_y_zwyw;
		image_gggs.setX(rt_x_gggs);
		image_gggs.setY(rt_y_gggs);
		addRela.addView(image_gggs, lp_gggs); /*添加公告公示的图标*/
		image_gggs.setOnClickListener(onlisneter);
		image_gggs.setOnTouchListener(onlisneter);
		/*******************公告公示*******************/

		/*******************在线问政********************/
		image_zxwz = new Button(circleClass);
		image_zxwz.setText("网络问政");
		Drawable drawa_zxwz = getResources().getDrawable(R.drawable.ico_zxwz);
		if (logo_size < drawa_zxwz.getMinimumWidth()/ 2) {
			logo_size = drawa_zxwz.getMinimumWidth()/ 2;
			drawa_zxwz.setBounds(0, 0, logo_size, logo_size);
		}else {
			drawa_zxwz.setBounds(0, 0, logo_size, logo_size);
		}
		RelativeLayout.LayoutParams lp_zxwz = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_zxwz.width = logo_size + logoAddSizeWidth;
		lp_zxwz.height= logo_size + logoAddSizeheight;
		image_zxwz.setCompoundDrawables(null, drawa_zxwz, null, null);
		image_zxwz.setBackgroundResource(0);
		image_zxwz.setTextColor(Color.WHITE);
		// Left item at 180 degrees: the centre x is bigR - (bigR + smallR) / 2 = (bigR - smallR) /
		// 2, which is 177.5 for 532 and 177, and the centre y is level with the big circle's
		// centre.
		float cl_x_zxwz = leftMargin + (bigR - smallR)/2 - lp_zxwz.width/2;
		float cl_y_zxwz = topMargin + bigR - lp_zxwz.height/2;
		image_zxwz.setX(cl_x_zxwz);
		image_zxwz.setY(cl_y_zxwz);
		addRela.addView(image_zxwz, lp_zxwz); /*添加网络问政的图标*/
		image_zxwz.setOnClickListener(onlisneter);
		image_zxwz.setOnTouchListener(onlisneter);
		/*******************在线问政********************/

		/********************政府信箱*****************/
		image_zfxx = new Button(circleClass);
		image_zfxx.setText("政府信箱");
		Drawable drawa_zfxx = getResources().getDrawable(R.drawable.ico_zfxx);
		if (logo_size < drawa_zfxx.getMinimumWidth()/2 ) {
			logo_size = drawa_zfxx.getMinimumWidth()/2;
			drawa_zfxx.setBounds(0, 0, logo_size, logo_size);
		}else {
			drawa_zfxx.setBounds(0, 0, logo_size, logo_size);
		}
		RelativeLayout.LayoutParams lp_zfxx = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_zfxx.width = logo_size + logoAddSizeWidth;
		lp_zfxx.height= logo_size + logoAddSizeheight;
		image_zfxx.setCompoundDrawables(null, drawa_zfxx, null, null);
		image_zfxx.setBackgroundResource(0);
		image_zfxx.setTextColor(Color.WHITE);
		// Right item at 0 degrees: the centre x is bigR + (bigR + smallR) / 2, and the y is reused
		// from the left item.
		float cr_x_zfxx = leftMargin + bigR + (bigR+smallR)/2 - lp_zfxx.width/2;
		float cr_y_zfxx = cl_y_zxwz;
		image_zfxx.setX(cr_x_zfxx);
		image_zfxx.setY(cr_y_zfxx);
		addRela.addView(image_zfxx, lp_zfxx); /*添加政府信箱的图标*/
		image_zfxx.setOnClickListener(onlisneter);
		image_zfxx.setOnTouchListener(onlisneter);
		/********************政府信箱*****************/

		/**********************政府公文***************/
		image_zfgw = new Button(circleClass);
		image_zfgw.setText("政府公文");
		Drawable drawa_zfgw = getResources().getDrawable(R.drawable.ico_zfgw);
		if (logo_size < drawa_zfgw.getMinimumWidth()/2 ) {
			logo_size = drawa_zfgw.getMinimumWidth()/2;
			drawa_zfgw.setBounds(0, 0, logo_size, logo_size);
		}else{
			drawa_zfgw.setBounds(0, 0, logo_size, logo_size);
		}
		RelativeLayout.LayoutParams lp_zfgw = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_zfgw.width = logo_size + logoAddSizeWidth;
		lp_zfgw.height= logo_size + logoAddSizeheight;
		image_zfgw.setCompoundDrawables(null, drawa_zfgw, null, null);
		image_zfgw.setBackgroundResource(0);
		image_zfgw.setTextColor(Color.WHITE);
		// Lower-left item keeps the upper-left x; its centre y lies (bigR + smallR) * sqrt(3) / 4
		// below the circle centre, mirroring the upper row.
		float lb_x_zfgw = lt_x_zwyw;
		float lb_y_zfgw = topMargin + bigR + (bigR + smallR)/4*(float)Math.sqrt(3) - lp_zfgw.height/2;
		image_zfgw.setX(lb_x_zfgw);
		image_zfgw.setY(lb_y_zfgw);

		addRela.addView(image_zfgw, lp_zfgw); /*添加政府公文的图标*/
		image_zfgw.setOnClickListener(onlisneter);
		image_zfgw.setOnTouchListener(onlisneter);
		/**********************政府公文***************/

		/********************部门公文******************/
		image_bmgw = new Button(circleClass);
		image_bmgw.setText("部门公文");
		Drawable drawa_bmgw = getResources().getDrawable(R.drawable.ico_bmgw);
		if (logo_size < drawa_bmgw.getMinimumWidth()/2 ) {
			logo_size = drawa_bmgw.getMinimumWidth()/2;
			drawa_bmgw.setBounds(0, 0, logo_size, logo_size);
		}else {
			drawa_bmgw.setBounds(0, 0, logo_size, logo_size);
		}
		RelativeLayout.LayoutParams lp_bmgw = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_bmgw.width = logo_size + logoAddSizeWidth;
		lp_bmgw.height= logo_size + logoAddSizeheight;
		image_bmgw.setCompoundDrawables(null, drawa_bmgw, null, null);
		image_bmgw.setBackgroundResource(0);
		image_bmgw.setTextColor(Color.WHITE);
		// Lower-right reuses the upper-right x and the lower-left y, completing the six positions.
		float rb_x_bmgw = rt_x_gggs;
		float rb_y_bmgw = lb_y_zfgw;
		image_bmgw.setX(rb_x_bmgw);
		image_bmgw.setY(rb_y_bmgw);

		addRela.addView(image_bmgw, lp_bmgw); /*添加部门公文的图标*/
		image_bmgw.setOnClickListener(onlisneter);
		image_bmgw.setOnTouchListener(onlisneter);
		/********************部门公文******************/
		UpdataApk();
	}
	/**
	 *===========重写其中的系统返回事件监听=============
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event counts, so one press and release counts once. The first press, or
		// one more than 2000 ms after the last hint, shows the hint and restarts the window; a
		// second press inside it goes to the home screen, finishes and kills the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent MyIntent = new Intent(Intent.ACTION_MAIN);
				MyIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(MyIntent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			// Back is consumed in both branches, so the default finish-on-back never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created as a field on the main thread, so its messages are handled there and may touch views
	 * and dialogs; this class sends codes 4 and 7 itself and also hands the handler to
	 * DownloadUpdate.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// Dismisses only if the dialog is showing.
				if (dialogNewApp.isShowing()) {
					dialogNewApp.dismiss();
				}
				break;
			case 5:// 下载失败
				Toast.makeText(MainActivity1.this, "下载失败", Toast.LENGTH_SHORT)
				.show();
				break;
			case 6:
				// 获得进度
				System.out.println("Handler received 6001");
				// Expects progressValue as a percent from 0 to 100 and apkName in the message
				// data.
				Bundle b = msg.getData();
				int progressCount = b.getInt("progressValue");
				String apkName = b.getString("apkName");

				if (progressCount != 100) {
					// Builds the notification on demand when no download notification has been set
					// up yet.
					if (downloadNotification == null) {
						addDownloadNotification(apkName, downNotiID);
					}
					// Below 100 the custom view's bar and text are updated; for example, 42 sets
					// the bar to 42 of 100 and the text to 42%.
					downloadNotification.contentView.setProgressBar(R.id.pb, 100, progressCount, false);
					downloadNotification.contentView.setTextViewText(R.id.down_rate, progressCount + "%");
				} else {
					if (downloadNotification == null) {
						addDownloadNotification(apkName, downNotiID);
					}
					// At exactly 100 the content is replaced with the standard title and
					// completion text, with a broadcast PendingIntent as the click action.
					Intent intent = new Intent("");
					PendingIntent contentIntent = PendingIntent.getBroadcast(MainActivity1.this, 0, intent, 0);
					downloadNotification.setLatestEventInfo(MainActivity1.this, apkName, "下载完成", contentIntent);
				}

				// Reposting under the same id is what refreshes the visible entry; changing the
				// RemoteViews alone does not.
				downloadNM.notify(downNotiID, downloadNotification);
				break;
			case 7:// 弹出更新窗
				dialogNewApp.show();
				break;
			}
		}
	};


	/*
	 * *自动更新
	 * */
	private void UpdataApk()
	{
		// 以下为更新服务
		isNetConn = NetworkUtils.isConnected(this);
		// Without a network only the toast appears: no version check runs and no dialog is built.
		if(isNetConn==false){
			Toast toast=Toast.makeText(MainActivity1.this, "网络异常", Toast.LENGTH_SHORT);
			toast.show();
		}
		if(isNetConn==true){
			// 调用WebService 检查版本
			GetServerVersion();	

			// Built right after the version request. Even if the callback answers at once, message
			// 7 is queued and handled only after this method returns on the main thread, so the
			// dialog exists by then.
			dialogNewApp = new AlertDialog.Builder(MainActivity1.this)
			.setTitle("新版本提醒")
			.setMessage("下载新青岛政务网最新版本")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// The notification is posted before the download starts, so progress messages
					// find it in place.
					addDownloadNotification("新青岛政务网.apk",
							downNotiID);
					// Uses the URL and length last stored in downloadmsg by the version reply, and
					// passes this handler for progress and failure reports.
					DownloadUpdate dw = new DownloadUpdate("新青岛政务网.apk", downloadmsg.GetAppUrl(), downloadmsg.GetAppLength(), MainActivity1.this, handler);
					dw.start();
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					handler.sendEmptyMessage(4);
				}
			}).create();

		}
	}
	/*
	 * *添加下载通知
	 * */
	public void addDownloadNotification(String apkname, int noticeid) {
		// Overwrites both fields, so the Handler's later updates go to this new notification.
		downloadNM = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		downloadNotification = new Notification(R.drawable.step_2_downnoti, apkname + "正在下载...", System.currentTimeMillis());

		// 自定义进度条布局
		downloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.step_2_notification);

		// Progress starts at 0 of 100, matching the percent scale that message 6 uses.
		downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);

		downloadNotification.contentView.setTextViewText(R.id.down_tv, apkname);
		downloadNotification.contentView.setTextViewText(R.id.down_rate, "0%");

		Intent notificationIntent = new Intent();

		downloadNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// Posted under the same id the Handler reposts with, so its updates replace this entry.
		downloadNM.notify(noticeid, downloadNotification);
	}
	/**
	 *获取服务器版本信息，版本不同时弹出更新窗
	 */
	private void GetServerVersion() {
		HashMap<String, String> properties = new HashMap<String, String>();
		// The service identifies the client by the clientName parameter.
		properties.put("clientName", "android_Jiaozhou_gov");

		WebServiceHelper.callWebService("http://update.example:5050/newappdown/WebService/mobileInfoService.asmx", "GetVersion",
				properties, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				// 回调函数
				if (result != null) {
					// When version data exists, the result property's text is an XML document
					// parsed below.
					String Result = result.getProperty("GetVersionResult")
							.toString();// 返回结果
					// This string is how the SOAP library prints an empty result; it is treated as
					// no update, and nothing further happens.
					if (Result.equals("anyType{}")) {
						return;
					}
					InputStream InputStreamXml = null;
					try {
						org.xmlpull.v1.XmlPullParser xmlPullParser = android.util.Xml
								.newPullParser();
						InputStreamXml = new ByteArrayInputStream(
								Result.getBytes("UTF-8")); // InputStream

						xmlPullParser.setInput(InputStreamXml, "UTF-8");
						int eventType = xmlPullParser.getEventType();
						// Walks every parse event; getName is null for events that are not tags,
						// but only the START_TAG case reads it.
						while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
							String nodeName = xmlPullParser.getName();

							switch (eventType) {
							case org.xmlpull.v1.XmlPullParser.START_TAG:
								// Attributes are read by position, 0 to 3 as name, version, length
								// and URL, so the reply must keep that order; if several item
								// elements arrive, the last one wins.
								if (nodeName.equals("item")) {
									downloadmsg.SetAppName(xmlPullParser
											.getAttributeValue(0));
									downloadmsg.SetAppVersion(xmlPullParser
											.getAttributeValue(1));
									downloadmsg.SetAppLength(xmlPullParser
											.getAttributeValue(2));									
									downloadmsg.SetAppUrl(xmlPullParser
											.getAttributeValue(3));
								}
								break;
							}
							eventType = xmlPullParser.next();
						}

					} catch (Exception e) {
						// A parse failure is only logged; the version comparison below still runs
						// on whatever was stored.
						e.printStackTrace();
					}
					// Any version string other than this literal, older or newer, brings up the
					// update dialog through message 7.
					if (!downloadmsg.GetAppVersion().equals(
							"1.0.6")) {
						handler.sendEmptyMessage(7);
					}
				}
			}
		});
	}

	/*
	 * 获取签名信息
	 */
	private String getSingInfo() {

		String mk = "";
		try {
			// 获取指定包的签名信息
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					"fenlerix.mobile.governmentwebsite", PackageManager.GET_SIGNATURES);

			Signature sign = packageInfo.signatures[0];
			mk = parseSignature(sign.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mk;
	}

	// 解析签名证书，返回证书序列号
	private String parseSignature(byte[] signature) {
		String signNumber = "";
		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			// 拿到公钥
			PublicKey key = cert.getPublicKey();
			key.toString();
			// 读取出来的是十进制的
			signNumber = cert.getSerialNumber().toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return signNumber;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so the login icon reflects a
		// login or logout done in another screen.
		if (but_login!=null) {
			String userId=SpUtils.getString(MainActivity1.this, "user_guid", "");
			if (userId==null || userId.equals("")) {
				but_login.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ico_login));
			}else {
				but_login.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_mylogin));
			}
		}

	}
}
