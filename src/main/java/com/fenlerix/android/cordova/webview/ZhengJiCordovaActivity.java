/*
 * Loads a Cordova page bundled in the app's assets and gives it a "stub" JavaScript bridge. The
 * bridge lets the page close this screen, read the stored user id, and open native login,
 * question, mail and web screens. Bridge methods that open screens put a code from 1 to 4 and
 * their arguments into a Message for handler, which starts the matching activity on the main
 * thread. Back presses use a two-press exit that clears cache folders and kills the process.
 */
package com.fenlerix.android.cordova.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.MyApplication;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.utils.UnDoubleClick;
import com.fenlerix.android.webview.FindDepartmentWebview;
import com.fenlerix.android.webview.MyWebView;
import com.fenlerix.android.zhengwumoblie.GovermentEmail;
import com.fenlerix.android.zhengwumoblie.NewPolitics;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class ZhengJiCordovaActivity extends CordovaActivity {
	/**
	 * Kept only to register the bridge.
	 */
	private WebView webView;
	/**
	 * Time of the last back press that showed the toast; starts at 0, so the first press never
	 * exits.
	 */
	private long exitTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		try {
			loadUrl("file:///android_asset/www/SugVote/Index.html");
			webView = (WebView) this.getView();
			webView.addJavascriptInterface(new JavaScriptObj(), "stub");
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key is consumed either way: a press within 2000 ms of the toast exits, and
			// any other press shows the toast and restarts the window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				try {
					// Removes the web and Bitmap cache folders under the external storage root
					// before going home and killing the process.
					String ss= Environment.getExternalStorageDirectory().getAbsolutePath();//手机固化卡路径
					File file=new File(ss+"/GovernmentMobile/web");
					MyApplication myapp=(MyApplication) getApplication();
					myapp.deleteFile(file);
					myapp.deleteFile(new File(ss+"/GovernmentMobile/Bitmap"));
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
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class JavaScriptObj {
		@JavascriptInterface
		public void GoBack(){
			if(!UnDoubleClick.isFastClick()){
				// Closes only this activity.
				finish();
			}
		}
		
		@JavascriptInterface
		public void GoHome(){
			try {
				if(!UnDoubleClick.isFastClick()){
					finish();
					// After this activity finishes, SysExitUtil.FinishActivity runs; any exception
					// it throws is ignored.
					SysExitUtil.FinishActivity();
				}
			} catch (Exception e) {
			}
		}
		
		@JavascriptInterface
		public String GetUserInfomation() {
			// The page gets "" both when calls come too quickly and when no user_guid has been
			// stored.
			if(UnDoubleClick.isFastClick()){
				return "";
			}else{
				return SpUtils.getString(ZhengJiCordovaActivity.this, "user_guid","");
			}
		}
		
		@JavascriptInterface
		public void GoToLogin(){
			if(!UnDoubleClick.isFastClick()){
				// Code 1 opens the login screen.
				handler.sendEmptyMessage(1);
			}
		}
		
		@JavascriptInterface
		public void GoNewPolitics(String title,String id){
			
			if(!UnDoubleClick.isFastClick()){
				Bundle b = new Bundle();
				b.putString("title", title);
				b.putString("id", id);
				Message msg = new Message();
				msg.setData(b);
				msg.what=2;
				// Code 2 opens the questions screen; the title and id travel in the message
				// bundle.
				handler.sendMessage(msg);
			}
		}
		
		@JavascriptInterface
		public void GoGovermentEmail(String title,String id){
			if(!UnDoubleClick.isFastClick()){
				Bundle b = new Bundle();
				b.putString("title", title);
				b.putString("id", id);
				Message msg = new Message();
				msg.setData(b);
				msg.what=3;
				// Code 3 opens the mail screen with the same title and id bundle.
				handler.sendMessage(msg);
			}
		}
		
		@JavascriptInterface
		public void GoLoadUrl(String url,String title){
			if(!UnDoubleClick.isFastClick()){
				Bundle b = new Bundle();
				b.putString("url", url);
				b.putString("title", title);
				Message msg = new Message();
				msg.setData(b);
				// Code 4 opens a web screen chosen by title.
				msg.what=4;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created on the main thread, so each startActivity call below runs there, whatever thread the
	 * bridge call came from.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				
				case 1://用户登录
					Intent intent=new Intent(ZhengJiCordovaActivity.this,UserLogin.class);
					// The "Mark" extra is passed to UserLogin unchanged.
					intent.putExtra("Mark", "finddeoart");
					startActivity(intent);
					break;
					
				case 2://问政
					   Bundle bundle2=msg.getData();
					   // The title and id go into static Constants fields, not intent extras, so
					   // the next message 2 or 3 overwrites them.
					   Constants.TabCurTitle = bundle2.getString("title");
					   Constants.TabDeptID=bundle2.getString("id");
					   Intent iporlitics = new Intent(ZhengJiCordovaActivity.this,NewPolitics.class);
					   iporlitics.putExtra("CurrentItem", "1");
					   startActivity(iporlitics);
					break;
				case 3:
					Bundle bundle1=msg.getData();
					Constants.TabCurTitle = bundle1.getString("title");
					Constants.TabDeptID=bundle1.getString("id");
					Intent email = new Intent(ZhengJiCordovaActivity.this,GovermentEmail.class);
					email.putExtra("CurrentItem", "1");
					startActivity(email);
					break;
				case 4:
					String Title = msg.getData().getString("title");
					// Only the exact title "信息公开" opens MyWebView; every other title opens
					// FindDepartmentWebview. A null title makes equals throw, the catch prints it,
					// and no screen opens.
					if (Title.equals("信息公开")) {
						Intent intent4 = new Intent(ZhengJiCordovaActivity.this,MyWebView.class);
						intent4.putExtra("WEBURL", msg.getData().getString("url"));
						intent4.putExtra("WEBTITLE", msg.getData().getString("title"));
						startActivity(intent4);
					}else{
						Intent intent5 = new Intent(ZhengJiCordovaActivity.this,FindDepartmentWebview.class);
						intent5.putExtra("WEBURL", msg.getData().getString("url"));
						intent5.putExtra("WEBTITLE", msg.getData().getString("title"));
						startActivity(intent5);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The base handler runs after the switch, even when a case has thrown.
			super.handleMessage(msg);
		}
	};
	
}
