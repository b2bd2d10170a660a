/*
 * Shows the signed-in user's nickname, phone, email and avatar, all read from SpUtils, links to
 * the sub-screens, and drives a push-notification switch through SOAP calls. On create it queries
 * GetDeviceInfoByDeviceID with the device id and user guid. The callback passes the result as
 * message 0 to handler, which sets the switch and, when push is on, registers the device again
 * through AddDeviceInfo. User toggles go through the checkbox listener, which sends AddDeviceInfo
 * with an on/off type and routes the reply back as message 1, flipping the switch back on failure.
 * The ischeck field ties these paths together: it is set false before most switch changes made in
 * code, so the listener skips sending them.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.MyApplication;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.io.File;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 个人中心
 */
public class PersonalCenter extends Activity implements View.OnClickListener {
	private CheckBox checkbox;//消息推送总开关
	private Button but_home;//主页按钮
	private Button user_logout;//注销按钮
	/**
	 * Filled in InitView from TelephonyManager.getDeviceId(). Every device request made from this
	 * screen identifies the handset by this value.
	 */
	private String MobileIMEI;//手机IMEI
	private LinearLayout LinOpinionFeedback;
	private LinearLayout linback;//返回按钮父容器
	private TextView text_userName;//用户昵称
	private TextView textUserPhone;//用户电话
	private TextView textUserEmial;//用户绑定邮箱
	private LinearLayout linMyEmial;
	private ImageView imageUserHeadPic;//用户头像
	private LinearLayout lin_myFavorites;//我的收藏
	private LinearLayout lin_mySubscribe;//我的订阅
	private LinearLayout linMyQuestion;
	private LinearLayout lin_versionInfo;
	private LinearLayout linclean;//清除缓存
	/**
	 * The listener sets it back to true when it consumes the skip, so one false covers exactly one
	 * callback.
	 */
	private boolean ischeck;//为false时跳过一次选中状态回调，不向服务器提交


	/**
	 * Receives web-service results as strings. Message 0 carries the initial device query's
	 * result; message 1 carries the reply to a user toggle.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					String staus = (String) msg.obj;
					if (staus != null) {
						// "anytype", "anyType" and the empty string are treated as no answer, and
						// the switch is left as it is.
						if (!staus.equals("anytype") && !staus.equals("anyType") && !staus.equals("")) {
							// A result of "1" means push is on for this device. The switch is
							// checked with the listener suppressed, and the device details are
							// sent to AddDeviceInfo without a type attribute; that reply is
							// ignored.
							if (staus.equals("1")) {
								ischeck = false;
								checkbox.setChecked(true);
								//拼装设备信息
								String docXmlInfo = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><root><element>";
								docXmlInfo += "<attribute id=\"deviceid\" dsc=\"设备ID\">" + MobileIMEI + "</attribute>";
								docXmlInfo += "<attribute id=\"adguid\" dsc=\"用户ID\">" + SpUtils.getString(PersonalCenter.this, "user_guid", "") + "</attribute>";
								docXmlInfo += "<attribute id=\"devicename\" dsc=\"机型\">" + Build.MODEL + "</attribute>";
								docXmlInfo += "<attribute id=\"deviceos\" dsc=\"手机系统版本\">Android " + Build.VERSION.RELEASE + "</attribute>";
								docXmlInfo += "</element></root>";

								HashMap<String, String> map = new HashMap<>();
								map.put("docXmlInfo", docXmlInfo);  //设备相关信息
								map.put("usercode", "appmessage");

								WebServiceHelper.callWebService("http://203.0.113.20/messageNotification/WebService/MessageWebService.asmx", "AddDeviceInfo", map, new WebServiceHelper.WebServiceCallBack() {
									@Override
									public void callBack(SoapObject result) {

									}
								});
							} else {
								// Any other real result turns the switch off.
								checkbox.setChecked(false);
							}
						}
					}
					break;

				case 1:
					// Closes the dialog that the listener opened before sending the toggle
					// request.
					if(ProgressDialogUtils.isShow()){
						ProgressDialogUtils.dismissProgressDialog();
					}
					String addstaus = (String) msg.obj;
					// Only "1" keeps the new state. Any other reply, including empty, placeholder
					// or null, flips the switch back with ischeck false, so the revert is not sent
					// again. For example, if the user checks the box and the reply is "0", the box
					// is unchecked again and no second request goes out.
					if (addstaus != null && !addstaus.equals("anytype") && !addstaus.equals("anyType") && !addstaus.equals("")) {
						if (!addstaus.equals("1")) {
							Toast.makeText(PersonalCenter.this, "消息推送操作失败", Toast.LENGTH_SHORT).show();
							ischeck = false;
							checkbox.setChecked((checkbox.isChecked() ? false : true));
						}
					}else {
						Toast.makeText(PersonalCenter.this, "消息推送操作失败", Toast.LENGTH_SHORT).show();
						ischeck = false;
						checkbox.setChecked((checkbox.isChecked() ? false : true));
					}
					break;


				default:

					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalcenteractivity);
		SysExitUtil.AddActivity(this);
		// Set before InitView registers the listener, so the first user toggle is sent to the
		// server.
		ischeck = true;
		// InitView must run first, because it sets MobileIMEI, which the query below reads.
		InitView();
		//请求服务器，返回设备信息
		ProgressDialogUtils.showProgressDialog(PersonalCenter.this, "正在获取数据...");

		HashMap<String, String> map = new HashMap<>();
		map.put("deviceID", MobileIMEI);   //当前手机设备唯一标识
		map.put("adGuid", SpUtils.getString(this, "user_guid", "")); //用户账号
		map.put("usercode", "appmessage");

		// A null result sends no message, so the switch keeps its layout state; the progress
		// dialog is closed either way.
		WebServiceHelper.callWebService("http://203.0.113.20/messageNotification/WebService/MessageWebService.asmx", "GetDeviceInfoByDeviceID", map, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				if(ProgressDialogUtils.isShow()){
					ProgressDialogUtils.dismissProgressDialog();
				}
				if (result != null) {
					// The result is handed to handler as text instead of being applied to the
					// views here.
					String Result = result.getProperty("GetDeviceInfoByDeviceIDResult").toString();
					Message msg = new Message();
					msg.obj = Result;
					msg.what = 0;
					PersonalCenter.this.handler.sendMessage(msg);
				}
			}
		});
	}

	private void InitView() {
		linMyQuestion=(LinearLayout)findViewById(R.id.linMyQuestion);////我的问答
		linMyQuestion.setOnClickListener(this);
		imageUserHeadPic=(ImageView)findViewById(R.id.userPic);// 用户头像
		textUserEmial=(TextView)findViewById(R.id.useremail);// 用户邮箱绑定
		textUserPhone=(TextView)findViewById(R.id.userphone);   //用户联系电话
		linMyEmial=(LinearLayout)findViewById(R.id.linMyEmail); // email父容器
		linMyEmial.setOnClickListener(this);
		linback = (LinearLayout) findViewById(R.id.linback);//返回按钮
		linback.setOnClickListener(this);
		but_home = (Button) findViewById(R.id.gohome);     //主页
		LinOpinionFeedback = (LinearLayout) findViewById(R.id.LinOpinionFeedback);//意见反馈
		LinOpinionFeedback.setOnClickListener(this);
		but_home.setOnClickListener(this);//返回
		text_userName = (TextView) findViewById(R.id.username); //用户名
		text_userName.setText(SpUtils.getString(this, "nick_name", ""));// 用户登录成功在登录界面存入的昵称
		lin_myFavorites = (LinearLayout) findViewById(R.id.LinShouCang);//"我的收藏"
		lin_myFavorites.setOnClickListener(this);
		lin_mySubscribe = (LinearLayout) findViewById(R.id.LinDingYue);//"我的订阅"
		lin_mySubscribe.setOnClickListener(this);
		lin_versionInfo = (LinearLayout) findViewById(R.id.LinVersionInfo);//版本信息
		lin_versionInfo.setOnClickListener(this);
		linclean = (LinearLayout) findViewById(R.id.Linclean);//清除缓存容器
		linclean.setOnClickListener(this);
		user_logout = (Button) findViewById(R.id.user_logout);//注销按钮
		user_logout.setOnClickListener(this);
		checkbox = (CheckBox) findViewById(R.id.checkboxmsg);//消息推送总开关
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		MobileIMEI = telephonyManager.getDeviceId();//手机IMEI

		// The avatar URL is loaded through xUtils BitmapUtils with memory caching off and a disk
		// cache in GovernmentMobile/Bitmap on external storage. The clear-cache dialog deletes
		// this same folder. Any exception is printed and the image view stays as laid out.
		if (SpUtils.getString(this, "user_headpic", "") != null && !SpUtils.getString(this, "user_headpic", "").equals("")) {
			try {
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				File path = new File(root + "/GovernmentMobile/Bitmap");
				if (!path.exists()) {
					path.mkdirs();
				}

				BitmapUtils bitmapUtils = new BitmapUtils(this, root + "/GovernmentMobile/Bitmap");
				bitmapUtils.configMemoryCacheEnabled(false);
				bitmapUtils.configDiskCacheEnabled(true);

				bitmapUtils.display(imageUserHeadPic, SpUtils.getString(this, "user_headpic", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// Without a stored avatar, the default logo is shown as the background.
			imageUserHeadPic.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_logo));
		}

		// Phone and email count as unset when null, empty or the literal text "null".
		if (SpUtils.getString(this, "user_phone", "") != null && !SpUtils.getString(this, "user_phone", "").equals("") && !SpUtils.getString(this, "user_phone", "").equals("null")) {
			textUserPhone.setText("电话：" + SpUtils.getString(this, "user_phone", ""));
		} else {
			textUserPhone.setText("电话：未设置");
		}
		if (SpUtils.getString(this, "user_email", "") != null && !SpUtils.getString(this, "user_email", "").equals("") && !SpUtils.getString(this, "user_email", "").equals("null")) {
			textUserEmial.setText("信箱：" + SpUtils.getString(this, "user_email", ""));
		} else {
			textUserEmial.setText("信箱：未设置");
		}

		//推送
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A false ischeck means this change came from code, not the user: the flag is
				// reset and nothing is sent.
				if (ischeck) {
					// Without a stored user guid the change is refused with a toast and the box is
					// forced off.
					if (SpUtils.getString(PersonalCenter.this, "user_guid", "") != null && !SpUtils.getString(PersonalCenter.this, "user_guid", "").equals("")) {
						if(isChecked){
							ProgressDialogUtils.showProgressDialog(PersonalCenter.this,"开启消息推送，请稍后……");
						}else{
							ProgressDialogUtils.showProgressDialog(PersonalCenter.this,"关闭消息推送，请稍后……");
						}
						// Checking the box gives isChecked true and type "0"; unchecking gives
						// "1".
						String typeValue = isChecked ? "0" : "1"; //当前请求参数标识操作信息 0 开启 1 关闭
						//拼装设备信息
						String docXmlInfo = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><root><element>";
						docXmlInfo += "<attribute id=\"deviceid\" dsc=\"设备ID\">" + MobileIMEI + "</attribute>";
						docXmlInfo += "<attribute id=\"adguid\" dsc=\"用户ID\">" + SpUtils.getString(PersonalCenter.this, "user_guid", "") + "</attribute>";
						docXmlInfo += "<attribute id=\"devicename\" dsc=\"机型\">" + Build.MODEL + "</attribute>";
						docXmlInfo += "<attribute id=\"deviceos\" dsc=\"手机系统版本\">Android " + Build.VERSION.RELEASE + "</attribute>";
						docXmlInfo += "<attribute id=\"type\" dsc=\"操作标识\">" + typeValue + "</attribute>";
						docXmlInfo += "</element></root>";

						HashMap<String, String> map = new HashMap<>();
						map.put("docXmlInfo", docXmlInfo);  //设备相关信息
						map.put("usercode", "appmessage");

						// A non-null reply goes to handler as message 1. A null reply closes the
						// dialog and flips the box back with the listener suppressed.
						WebServiceHelper.callWebService("http://203.0.113.20/messageNotification/WebService/MessageWebService.asmx", "AddDeviceInfo", map, new WebServiceHelper.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									String Result = result.getProperty("AddDeviceInfoResult").toString();
									Message msg = new Message();
									msg.obj = Result;
									msg.what = 1;
									PersonalCenter.this.handler.sendMessage(msg);
								} else {
									if(ProgressDialogUtils.isShow()){
										ProgressDialogUtils.dismissProgressDialog();
									}
									ischeck = false;
									checkbox.setChecked((checkbox.isChecked() ? false : true));
								}
							}
						});
					} else {
						Toast.makeText(PersonalCenter.this, "登录之后才能开启消息推送", Toast.LENGTH_SHORT).show();
						checkbox.setChecked(false);
					}
				} else {
					ischeck = true;
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Inflated on every click; only the Linclean branch fills it in and shows it.
		LayoutInflater inflater = getLayoutInflater();// 获取view布局
		final View layout = inflater.inflate(R.layout.activity_dialog, (ViewGroup) findViewById(R.id.dialog));
		switch (v.getId()) {
			case R.id.linback:
				SysExitUtil.RemoveActivity(this);
				finish();
				break;

			case R.id.gohome:
				finish();
				SysExitUtil.FinishActivity();
				break;
			case R.id.linMyEmail:
				Intent emailIntent=new Intent(PersonalCenter.this,MyEmailActivity.class);
				startActivity(emailIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.linMyQuestion:
				Intent intent=new Intent(PersonalCenter.this,MyQuestionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.LinShouCang:
				Intent intentMyFavor = new Intent(PersonalCenter.this, MyFavoritesActivity.class);
				startActivity(intentMyFavor);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.LinDingYue:
				Intent intentMySubscribe = new Intent(PersonalCenter.this, MySubscribeActivity.class);
				startActivity(intentMySubscribe);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

			case R.id.Linclean:
				((TextView) layout.findViewById(R.id.dialogtitle)).setText("清除文档缓存");
				((TextView) layout.findViewById(R.id.dialogtip)).setText("确定要清除文档缓存吗？");
				// Confirming deletes both the web cache folder and the avatar bitmap folder under
				// GovernmentMobile through MyApplication.deleteFile. Any exception is caught and
				// ignored.
				final AlertDialog alertDialog = new AlertDialog.Builder(PersonalCenter.this)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog.dismiss();
									String root = Environment.getExternalStorageDirectory().getAbsolutePath();
									File filecache = new File(root + "/GovernmentMobile/web");
									MyApplication myapp = (MyApplication) PersonalCenter.this.getApplication();
									myapp.deleteFile(filecache);
									File filecache2 = new File(root + "/GovernmentMobile/Bitmap");
									myapp.deleteFile(filecache2);
								} catch (Exception e) {
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				// The inflated layout supplies the dialog's title and prompt text set above.
				alertDialog.setView(layout, -1, -1, -1, -1);
				alertDialog.show();
				break;
			case R.id.LinOpinionFeedback:
				Intent intenttOpinion = new Intent(PersonalCenter.this, OpinionFeedbackActivity.class);
				startActivity(intenttOpinion);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.LinVersionInfo:
				Intent in = new Intent(PersonalCenter.this, VersionInfoActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

			case R.id.user_logout:
				// Logout reports the device as not signed in (type 0). The reply is not waited for
				// and its content leads to no action.
				HashMap<String, String> maptwo = new HashMap<>();
				maptwo.put("deviceID", MobileIMEI);//当前手机设备唯一标识
				maptwo.put("adGuid", SpUtils.getString(PersonalCenter.this, "user_guid", ""));  // 用户账号
				maptwo.put("type", "0"); //登录操作标识 0 未登录
				maptwo.put("usercode", "appmessage");


				WebServiceHelper.callWebService("http://203.0.113.20/messageNotification/WebService/MessageWebService.asmx", "SetUserCheckLogin", maptwo, new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result != null) {
							String Result = result.getProperty("SetUserCheckLoginResult").toString();
							if (!Result.equals("") && !Result.equals("anytype")) {
								if (Result.equals("anyType")) {
								}
							}
						}
					}
				});

				// Local state is cleared right after the request is sent: the SpUtils data, the
				// global login flag and the push switch. The switch is unchecked with the listener
				// suppressed, so no close request goes out.
				SpUtils.Clear(PersonalCenter.this);
				ischeck = false;
				Constants.isloging = false;//未登录
				checkbox.setChecked(false);
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}




}
