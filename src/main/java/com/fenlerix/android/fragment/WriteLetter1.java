/*
 * Provides the screen for writing a letter: a form with recipient unit, question type, name,
 * phone, title, content and a public switch, plus a list of image attachments. Question types come
 * from a SOAP web service and are parsed into listData, which backs a picker dialog; the chosen
 * code is kept in questionType. Attachments arrive through onActivityResult, where each image is
 * shrunk, written to external storage, sized and appended to list_photo, while allPhotoSize keeps
 * the running byte total. On send, onClick checks the required fields, then SendEmail builds one
 * XML document from the form values and Base64 attachment contents, submits it, and reads the
 * numeric reply one way for anonymous users and another for logged-in users.
 */
package com.fenlerix.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.adapter.ActionItem;
import com.fenlerix.android.adapter.QuestionTypeAdapter;
import com.fenlerix.android.adapter.TitlePopup;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.bean.PhotoPicMessage;
import com.fenlerix.android.bean.QuestionTypeBean;
import com.fenlerix.android.bean.SwitchButton;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.ImageAbsolutePath;
import com.fenlerix.android.utils.PictureUtil;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.zhengwumoblie.AddresseeActivity;
import com.fenlerix.android.zhengwumoblie.GovermentEmailActivitiy;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

//写信页面
public class WriteLetter1 extends Fragment implements OnClickListener {

	/**
	 * Layout root watched by the global-layout listener in InitView; the local variable of the
	 * same name in onCreateView hides this field, and InitView assigns this one.
	 */
	private RelativeLayout rootView;
	private RelativeLayout relaBottom;
	private LinearLayout linCamera;
	private LinearLayout linPic;
	private LinearLayout linSend;
	private Button imgReply;
	private LinearLayout linback;
	private ScrollView scroll;
	private EditText editRecvUnit;// 收信单位输入框
	private Button butRecvUnit;// 收信单位
	public static Context wirteLetterActivity1 = null;
	private EditText editSelect;
	/**
	 * dialogType is rebuilt by TypeDialog on every tap of the type field; dialog_accesscode is
	 * only created by AccessDialog, which is why onResume checks it for null before use.
	 */
	private Dialog dialogType, dialog_accesscode;// 问题类型对话框、登录提示对话框
	private ListView dialogTypeListView;
	private View vView;
	/**
	 * Cleared before each fetch and filled by the type parser; onItemListenter indexes it by list
	 * position, so its order must match the adapter built from it.
	 */
	private List<QuestionTypeBean> listData;// 问题类型bean数据集合
	private QuestionTypeAdapter typeAdapter;
	private Button butPutEmail;
	// 提交信件
	private EditText editTitle;// 标题
	private EditText editUserName;// 用户名
	private EditText editPhoneNum;// 手机号码
	private Button butAnnex;// 附件
	private EditText editcontents;// 提问内容
	private SwitchButton switchBurron;// 切换状态 问题是否为公开
	/**
	 * Sent as IsSecret: 1 while the switch is on, 0 while off; starts at 1 to match the switch,
	 * which InitView sets checked.
	 */
	private int idPublic;// 是否公开
	/**
	 * Code attribute of the picked type element; the value "3" makes the phone number required in
	 * onClick.
	 */
	private String questionType;
	/**
	 * Set only on an anonymous submission that returns a positive number; RetunBackAccessCode
	 * shows it.
	 */
	private String accessCode;// 返回的查询码
	private ListView listview_addfujian; // 添加附件显示
	/**
	 * Each entry holds the display name, the path of the shrunk copy and its size; row order in
	 * the attachment list follows this list.
	 */
	private List<PhotoPicMessage> list_photo; // 添加附件集合
	private AddBaseAdapter photoAdapter; // 添加附件适配器
	private LinearLayout linfujian;
	private TitlePopup titlePopup;// 弹出附件窗口

	/**
	 * Sum in bytes of the sizes held in list_photo; onActivityResult adds to it and the row delete
	 * button subtracts, and it must stay below 2097152 (2 × 1024 × 1024, the 2M shown in the
	 * toast).
	 */
	private long allPhotoSize = 0;
	private boolean isshow = true;

	/**
	 * Request code for the gallery pick; the camera uses the literal 1, but onActivityResult tells
	 * the two apart by whether the result carries a Uri, not by request code.
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;// 从相册选取附件

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.writeletter1, container,
				false);
		rootView = InitView(rootView);
		return rootView;
	}

	/**
	 * Resets the per-view lists and idPublic, finds each widget and registers this fragment as its
	 * click listener. The layout listener below uses relaBottom before the line that assigns it,
	 * which works because the listener first runs on a layout pass, after this method has
	 * returned.
	 */
	private View InitView(View view) {
		listData = new ArrayList<QuestionTypeBean>();
		list_photo = new ArrayList<PhotoPicMessage>();
		idPublic = 1;
		rootView = (RelativeLayout) view.findViewById(R.id.rootView);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						// Height lost by this layout inside the window root; for example a root of
						// 1920 px and a layout of 1400 px gives 520, above 360, so the bottom bar
						// is hidden; at 360 or less it is shown again 100 ms later through the
						// handler.
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						if (heightDiff > 360) {
							relaBottom.setVisibility(View.GONE);
						} else {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									relaBottom.setVisibility(View.VISIBLE);
								}
							}, 100);

						}
					}
				});
		relaBottom = (RelativeLayout) view.findViewById(R.id.relaBottom);
		linCamera = (LinearLayout) view.findViewById(R.id.linCamera);
		linCamera.setOnClickListener(this);
		linPic = (LinearLayout) view.findViewById(R.id.linPic);
		linPic.setOnClickListener(this);
		linSend = (LinearLayout) view.findViewById(R.id.linSend);
		linSend.setOnClickListener(this);
		imgReply = (Button) view.findViewById(R.id.Reply);
		imgReply.setOnClickListener(this);
		linfujian = (LinearLayout) view.findViewById(R.id.linfujian);
		scroll = (ScrollView) view.findViewById(R.id.scroll);
		linback = (LinearLayout) view.findViewById(R.id.linback);
		linback.setOnClickListener(this);

		editRecvUnit = (EditText) view.findViewById(R.id.recvunit);
		editRecvUnit.setOnClickListener(this);
		butRecvUnit = (Button) view.findViewById(R.id.addUnit);
		butRecvUnit.setOnClickListener(this);
		editSelect = (EditText) view.findViewById(R.id.edit_type);
		editSelect.setOnClickListener(this);
		butPutEmail = (Button) view.findViewById(R.id.putEmail);
		butPutEmail.setOnClickListener(this);

		editTitle = (EditText) view.findViewById(R.id.email_title);
		editUserName = (EditText) view.findViewById(R.id.emailuser);
		editPhoneNum = (EditText) view.findViewById(R.id.phonenumber);
		butAnnex = (Button) view.findViewById(R.id.xfujian);
		photoAdapter = new AddBaseAdapter();
		listview_addfujian = (ListView) view.findViewById(R.id.addfujian); // 添加附件显示
		listview_addfujian.setAdapter(photoAdapter);
		butAnnex.setOnClickListener(this);
		// Entry order sets the positions read by onitemclick: 0 takes a photo, 1 picks an image.
		titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(onitemclick);
		titlePopup.addAction(new ActionItem(getActivity(), "拍照", R.drawable.fujian_camera));
		titlePopup.addAction(new ActionItem(getActivity(), "图片", R.drawable.fujian_pic));
		editcontents = (EditText) view.findViewById(R.id.email_contents);
		switchBurron = (SwitchButton) view.findViewById(R.id.switchButton_public);
		// Set before the listener is attached, so no callback runs here and idPublic keeps its
		// starting 1.
		switchBurron.setChecked(true);
		switchBurron.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the switch itself rather than the isChecked argument; both give the same
				// state.
				idPublic = switchBurron.isChecked() ? 1 : 0;
			}
		});

		// When a department is preset in Constants.TabDeptID, its title is prefilled as the
		// recipient; the null test runs first so equals is never called on null.
		if (!(Constants.TabDeptID == null) && !Constants.TabDeptID.equals("")) {
			editRecvUnit.setText(Constants.TabCurTitle);
		}
		return view;
	}

	/**
	 * Created at field initialisation, so it posts to the thread that builds the fragment. what 1
	 * scrolls the form to the bottom after an attachment is added; what 2 puts the string in
	 * msg.obj into the recipient field.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 滚动到底部
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
				break;
			case 2:
				editRecvUnit.setText((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Builds a prompt offering login, which opens UserLogin with Mark set to "anonymous", or
	 * staying anonymous, which just dismisses it. Back closes the prompt and finishes the hosting
	 * activity.
	 */
	private void AccessDialog() {
		dialog_accesscode = new AlertDialog.Builder(getActivity())
				.create();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View vView = inflater
				.inflate(R.layout.wirteletterdialog, null);
		LinearLayout linlogin = (LinearLayout) vView
				.findViewById(R.id.linlogin);
		LinearLayout linanonymous = (LinearLayout) vView
				.findViewById(R.id.linanonymous);
		linlogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserLogin.class);
				intent.putExtra("Mark", "anonymous");
				startActivity(intent);
			}
		});

		linanonymous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_accesscode.dismiss();
			}
		});

		dialog_accesscode.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog_accesscode.dismiss();
					// 销毁该activity
					getActivity().finish();
				}
				// Returning false leaves the key event to the dialog's default handling as well.
				return false;
			}

		});
		dialog_accesscode.setCanceledOnTouchOutside(false);
		// The custom view is set after show, since an AlertDialog installs its own content when
		// first shown and would replace a view set earlier; clearing FLAG_ALT_FOCUSABLE_IM lets
		// the dialog window take the input method.
		dialog_accesscode.show();
		dialog_accesscode.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog_accesscode.setContentView(vView);
	}

	/**
	 * Only prepares the type dialog and its list view; it is shown by the web service callback
	 * once listData is filled, and vView is kept in a field so that callback can install it.
	 */
	private void TypeDialog() {
		dialogType = new AlertDialog.Builder(getActivity())
				.create();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		vView = inflater.inflate(R.layout.putreservationmessage,
				null);
		dialogTypeListView = (ListView) vView
				.findViewById(R.id.messageList);
		dialogType.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialogType.dismiss();
				}
				return false;
			}

		});

		// The window attributes are read and written back unchanged apart from centered gravity.
		Window dialogWindow = dialogType.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		dialogType.setCanceledOnTouchOutside(true);
	}

	/**
	 * A tap copies the row's display text into editSelect and its code into questionType, then
	 * closes the dialog.
	 */
	private OnItemClickListener onItemListenter = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			editSelect.setText(listData.get(position).getType());
			questionType = listData.get(position).getCode();
			if (dialogType.isShowing()) {
				dialogType.dismiss();
			}
		}
	};

	/**
	 * Shows a notice asking the user to remember the access code; confirming it dismisses the
	 * notice and finishes the hosting activity.
	 */
	private void RetunBackAccessCode() {
		// 自定义View属性
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_dialog,
				(ViewGroup) getView().findViewById(R.id.dialog));
		final TextView dialogtitle = (TextView) layout
				.findViewById(R.id.dialogtitle);
		dialogtitle.setText("提示");
		final TextView dialogtip = (TextView) layout
				.findViewById(R.id.dialogtip);
		dialogtip.setText("请牢记查询码：" + accessCode);

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// 销毁该activity
								getActivity().finish();
							}

						}).create();
		alertDialog.setView(layout, -1, -1, -1, -1);
		alertDialog.show();
	}

	// 转义XML特殊字符
	private static String escapeXml(String text) {
		// "&" is replaced first so the ampersands added by the later replacements are not escaped
		// again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Builds the submission XML by string concatenation and posts it as the single infoXml
	 * parameter; the progress dialog shown here is closed in the callback.
	 */
	private void SendEmail() {
		ProgressDialogUtils.showProgressDialog(getActivity(), "正在发送，请稍后…");
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		xml += "<root><element des=\"信件信息\">";
		// user_guid comes from preferences and is empty for a user who is not logged in; the
		// callback uses the same key to pick how to read the reply.
		xml += "<attribute id=\"uid\" des=\"用户ID\">"
				+ SpUtils.getString(getActivity().getApplicationContext(),
						"user_guid", "").toString() + "</attribute>";
		xml += "<attribute id=\"username\" des=\"用户姓名\">"
				+ escapeXml(editUserName.getText().toString()) + "</attribute>";
		xml += "<attribute id=\"sex\" des=\"性别\"></attribute>";
		xml += "<attribute id=\"address\" des=\"地址\"></attribute>";
		xml += "<attribute id=\"email\" des=\"邮箱\">"
				+ SpUtils.getString(getActivity().getApplicationContext(),
						"user_email", "") + "</attribute>";
		xml += "<attribute id=\"phone\" des=\"固话\"></attribute>";
		xml += "<attribute id=\"mobile\" des=\"手机\">"
				+ escapeXml(editPhoneNum.getText().toString()) + "</attribute>";
		xml += "<attribute id=\"Title\" des=\"标题\">"
				+ escapeXml(editTitle.getText().toString()) + "</attribute>";
		xml += "<attribute id=\"DutyPerson\" des=\"收信部门\">"
				+ escapeXml(editRecvUnit.getText().toString()) + "</attribute>";
		xml += "<attribute id=\"IsSecret\" des=\"是否公开\">" + idPublic
				+ "</attribute>";
		xml += "<attribute id=\"Questyle\" des=\"问题类型\">" + questionType
				+ "</attribute>";
		// IPAddress and DeviceID both carry the same Constants.MOBILEONLYMARK value.
		xml += "<attribute id=\"IPAddress\" des=\"IP\">"
				+ Constants.MOBILEONLYMARK + "</attribute>";
		xml += "<attribute id=\"DeviceID\" des=\"设备ID\">"
				+ Constants.MOBILEONLYMARK + "</attribute>";
		// 内容中的"]]>"需拆开，避免提前结束CDATA
		xml += "<attribute id=\"Content\" des=\"提问内容\"><![CDATA["
				+ editcontents.getText().toString().replace("]]>", "]]]]><![CDATA[>")
				+ "]]></attribute>";
		// The des text lists the platform codes; this client always sends 2, for Android.
		xml += "<attribute id=\"mobileType\" des=\"0:网页;1:网页移动版;2:安卓;3:ios\">"
				+ "2" + "</attribute>";
		xml += "</element>";

		try {
			// Each file is read fully into memory, Base64-encoded and wrapped in its own
			// attachments block. If a read throws, the loop stops there and the letter is still
			// sent with the attachments already added.
			for (int i = 0; i < list_photo.size(); i++) {
				FileInputStream in = new FileInputStream(list_photo.get(i)
						.GetPhotoPath());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int count = 0;
				// read returns -1 only at end of stream, so a read of 0 bytes writes nothing and
				// the loop goes on.
				while ((count = in.read(buf)) >= 0) {
					out.write(buf, 0, count);
				}
				in.close();
				String Content = new String(Base64.encode(out.toByteArray()));
				// Extension is the text after the last dot: "small_a.jpg" gives "jpg"; a name with
				// no dot gives the whole name, because lastIndexOf returns -1 and the substring
				// starts at 0.
				String ext = list_photo.get(i).GetPhotoName()
						.substring(list_photo.get(i).GetPhotoName().lastIndexOf(".") + 1, list_photo.get(i).GetPhotoName().length());
				xml += "<attachments des=\"附件区\">"; // attach
				xml += "<attachment>"; // attach
				// Name and content go into CDATA sections; Base64 text uses no "]" or ">", so it
				// cannot end the section early.
				xml += "<attribute id=\"fileName\" des=\"附件名称\"><![CDATA["
						+ list_photo.get(i).GetPhotoName() + "]]>"
						+ "</attribute>";
				xml += "<attribute id=\"fileType\" des=\"附件类型\"><![CDATA["
						+ ext + "]]>" + "</attribute>";
				xml += "<attribute id=\"content\" des=\"附件内容\"><![CDATA["
						+ Content + "]]>" + "</attribute>";
				xml += "</attachment>"; // attach
				xml += "</attachments>"; // attach
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// root is closed after the loop, so any attachment blocks sit beside the letter element.
		xml += "</root>";

		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("infoXml", xml);
		WebServiceHelper
				.callWebService(
						"http://mail.example/ProjectWebService/WebService/MailWebService.asmx",
						"SaveSubmitDataByWeb",
						properties,
						new com.fenlerix.android.appframework.network.WebServiceHelper.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								// Once the fragment is detached getActivity() returns null, so
								// only the progress dialog is closed.
								if (!isAdded()) {
									ProgressDialogUtils.dismissProgressDialog();
									return;
								}
								// Null, empty or "anyType{}" (ksoap2's text for an empty property)
								// all count as failure in the else branch.
								String Result = result == null ? null : result.getProperty(
										"SaveSubmitDataByWebResult").toString();
								if (Result != null && !Result.equals("")
										&& !Result.equals("anyType{}")) {
									// Anonymous users (no user_guid) succeed on a positive number,
									// which is their access code: reply "1234" shows that code.
									// Logged-in users succeed only on 0, which toasts success and
									// finishes the activity; any other number is a failure.
									if (SpUtils
											.getString(
													getActivity()
															.getApplicationContext(),
													"user_guid", "").equals("")) {
										if (Integer.valueOf(Result) > 0) {
											accessCode = Result;
											RetunBackAccessCode();
										} else {
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"提交问题失败！", Toast.LENGTH_SHORT).show();
										}
									} else {
										if (Integer.valueOf(Result) != 0) {
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"提交问题失败！", Toast.LENGTH_SHORT).show();
										} else if (Integer.valueOf(Result) == 0) {
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"提交问题成功", Toast.LENGTH_SHORT).show();
											// 销毁该activity
											getActivity().finish();
										}
									}

								} else {
									Toast.makeText(
											getActivity().getApplicationContext(),
											"提交问题失败！", Toast.LENGTH_SHORT).show();
								}
								// Closed only after the reply is handled; the detached path above
								// closes it on its own.
								if (ProgressDialogUtils.isShow()) {
									ProgressDialogUtils.dismissProgressDialog();
								}

							}
						});
	}

	/**
	 * Rows come straight from list_photo; each row shows a file name and a delete button.
	 */
	private class AddBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_photo.size();
		}

		@Override
		public Object getItem(int position) {
			return list_photo.get(position).GetPhotoName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(getActivity().getApplicationContext());
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fujian_photoadapter,
						null);

				viewHolder.text_photoName = (TextView) convertView
						.findViewById(R.id.photo_name);
				viewHolder.image_del = (ImageButton) convertView
						.findViewById(R.id.photo_del);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text_photoName
					.setText(list_photo.get(position).GetPhotoName());
			// The listener is bound again on every getView, so num always holds the row's current
			// position even after earlier removals.
			final int num = position;
			viewHolder.image_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns the removed entry, whose size is taken off the total; the
					// list is then refreshed, resized and hidden once empty.
					allPhotoSize -= list_photo.remove(num).GetPhotoSize();
					photoAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(listview_addfujian);
					if (list_photo.size() <= 0) {
						linfujian.setVisibility(View.GONE);
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView text_photoName;
			public ImageButton image_del;
		}
	}

	@Override
	public void onClick(View v) {
		// addUnit and recvunit both open AddresseeActivity with the same slide animation.
		switch (v.getId()) {
		case R.id.addUnit:// 选择收信单位
			Intent jump = new Intent(getActivity().getApplicationContext(),
					AddresseeActivity.class);
			startActivity(jump);
			getActivity().overridePendingTransition(R.anim.in_from_bottom,
					R.anim.out_to_top);
			break;
		case R.id.linCamera:// 拍照
			// Request code 1 is the camera capture; its result is handled by the Bundle branch of
			// onActivityResult.
			Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent0, 1);
			break;
		case R.id.linPic:// 发送图片
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
			break;
		case R.id.linSend:// 发送邮件
			// Checks run in this order and only the first empty field is reported; question type
			// code "3" also requires a phone number.
			if (editRecvUnit.getText().toString().equals("")) {
				Toast.makeText(getActivity().getApplicationContext(),
						"收件单位不能为空", Toast.LENGTH_SHORT).show();
			} else if (editSelect.getText().toString().equals("")) {
				Toast.makeText(getActivity().getApplicationContext(),
						"问题类型不能为空", Toast.LENGTH_SHORT).show();
			} else if (editUserName.getText().toString().equals("")) {
				Toast.makeText(getActivity().getApplicationContext(),
						"用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if (editTitle.getText().toString().equals("")) {
				Toast.makeText(getActivity().getApplicationContext(),
						"标题不能为空", Toast.LENGTH_SHORT).show();
			} else if (editcontents.getText().toString().equals("")) {
				Toast.makeText(getActivity().getApplicationContext(),
						"内容不能为空", Toast.LENGTH_SHORT).show();
			} else if ("3".equals(questionType)
					&& editPhoneNum.getText().toString().equals("")) {
				Toast.makeText(getActivity().getApplicationContext(),
						"您发的是投诉件，请填写手机号", Toast.LENGTH_SHORT).show();
			} else {
				SendEmail();
			}
			break;
		case R.id.Reply:// 回复
			Intent jump0 = new Intent(getActivity().getApplicationContext(),
					GovermentEmailActivitiy.class);
			startActivity(jump0);
			break;
		case R.id.recvunit:// 选择收信单位
			Intent jump1 = new Intent(getActivity().getApplicationContext(),
					AddresseeActivity.class);
			startActivity(jump1);
			getActivity().overridePendingTransition(R.anim.in_from_bottom,
					R.anim.out_to_top);
			break;
		case R.id.edit_type:// 问题类型
			// Clears old types and prepares the dialog before the call, which sends no parameters;
			// the callback parses the reply and shows the dialog.
			ProgressDialogUtils.showProgressDialog(getActivity(), "加载数据,请稍后…");
			listData.clear();
			TypeDialog();
			HashMap<String, String> properties = new HashMap<String, String>();
			WebServiceHelper
					.callWebService(
							"http://mail.example/ProjectWebService/WebService/MailWebService.asmx",
							"GetAllQuestionStyleByWeb",
							properties,
							new com.fenlerix.android.appframework.network.WebServiceHelper.WebServiceCallBack() {
								@Override
								public void callBack(SoapObject result) {
									if (!isAdded()) {
										ProgressDialogUtils.dismissProgressDialog();
										return;
									}
									if (result != null) {
										String Result = result.getProperty(
												"GetAllQuestionStyleByWebResult")
												.toString();
										try {
											InputStream InputStreamXml = new ByteArrayInputStream(
													Result.getBytes("UTF-8"));
											XmlPullParser pullParser = Xml
													.newPullParser();
											pullParser.setInput(
													InputStreamXml, "UTF-8");
											int event = pullParser
													.getEventType();
											// Each element tag becomes one bean: <element
											// code="5">Advice</element> gives code "5" and type
											// "Advice". nextText moves to the end tag, and next()
											// then steps past it.
											while (event != XmlPullParser.END_DOCUMENT) {
												switch (event) {
												case XmlPullParser.START_DOCUMENT:
													boolean flag = "elements"
															.equals(pullParser
																	.getName());
													break;
												case XmlPullParser.START_TAG:
													if ("element"
															.equals(pullParser
																	.getName())) {
														QuestionTypeBean item_data = new QuestionTypeBean();
														item_data.setCode(pullParser
																.getAttributeValue(
																		null,
																		"code"));
														item_data.setType(pullParser
																.nextText().toString());
														listData.add(item_data);
													}
													break;
												case XmlPullParser.END_TAG:
													break;
												}
												event = pullParser.next();
											}
											// The progress dialog is closed before the type dialog
											// appears.
											if (ProgressDialogUtils.isShow()) {
												ProgressDialogUtils
														.dismissProgressDialog();
											}
											typeAdapter = new QuestionTypeAdapter(
													listData,
													getActivity()
															.getApplicationContext());
											dialogTypeListView
													.setAdapter(typeAdapter);
											dialogTypeListView
													.setOnItemClickListener(onItemListenter);
											dialogType.show();
											// Content view is installed after show, as in
											// AccessDialog.
											dialogType.setContentView(vView);
										} catch (Exception e) {
											// On a parse error only the progress dialog is closed;
											// no type dialog is shown.
											e.printStackTrace();
											ProgressDialogUtils.dismissProgressDialog();
										}
									} else {
										ProgressDialogUtils.dismissProgressDialog();
										Toast.makeText(
												getActivity()
														.getApplicationContext(),
												"获取数据失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
			break;
		case R.id.xfujian:// 附件
			// The popup is anchored to the attachment button.
			titlePopup.show(v);
			break;
		}
	}

	// 添加附件弹出窗口
	TitlePopup.OnItemOnClickListener onitemclick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			// Same two intents as the linCamera and linPic cases in onClick.
			if (position == 0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			} else if (position == 1) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
			}
		}
	};

	/**
	 * requestCode and resultCode are not checked: a result with a Uri is treated as a picked
	 * image, one without a Uri but with extras as a camera thumbnail. Both need mounted external
	 * storage.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getActivity().getApplicationContext(),"没有检测到SD卡", Toast.LENGTH_SHORT).show();
				return;
			}
			String sd_path = Environment.getExternalStorageDirectory()
					.toString();
			if (data.getData() != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The picked Uri is resolved to a file path, and the file name is reused for
					// the shrunk copy.
					String strfile = ImageAbsolutePath
							.getImageAbsolutePath(getActivity().getApplicationContext(),
									uri);
					PhotoPicMessage photomessage = new PhotoPicMessage();
					String strfilename = new File(strfile).getName();
					photomessage.SetPhotoName(strfilename);
					File f = new File(strfile);
					// The shrunk bitmap is saved as JPEG at quality 60 to
					// GovernmentMobile/Picture/small_<name>, and that copy's size is what counts
					// toward the limit.
					Bitmap bm = PictureUtil.getSmallBitmap(strfile);
					try {
						if (!(new File(sd_path + "/GovernmentMobile/Picture"))
								.exists()) {
							new File(sd_path + "/GovernmentMobile/Picture").mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(new File(
								sd_path + "/GovernmentMobile/Picture/" + "small_"
										+ f.getName()));
						bm.compress(CompressFormat.JPEG, 60, fos);
						fos.close();
						File file = new File(sd_path + "/GovernmentMobile/Picture/"
								+ "small_" + f.getName());
						long photosize = getFileSize(file);
						// Added first, then rolled back if too large: a total of 1,900,000 plus a
						// new 300,000 gives 2,200,000, at least 2097152, so it is subtracted again
						// and the image is not attached.
						allPhotoSize += photosize;
						if (allPhotoSize >= 2097152) {
							allPhotoSize -= photosize;
							Toast.makeText(getActivity().getApplicationContext(),"发送附件最大2M", Toast.LENGTH_SHORT).show();
							return;
						}
						photomessage.SetPhotoSize(photosize);
						photomessage.SetPhotoPath(sd_path
								+ "/GovernmentMobile/Picture/" + "small_"
								+ f.getName());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Adds the entry, refreshes and resizes the list, shows the attachment area
					// and asks the handler to scroll to the bottom.
					list_photo.add(photomessage);
					photoAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(listview_addfujian);
					linfujian.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(1);
				}

			} else {
				// 取得返回的Uri，基本上选择照片的时候返回的是以Uri形式，
				// 但是在拍照中有得机子呢Uri是空的，所以要特别注意
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// 在这里处理拍照返回的缩略图，Bitmap形式
					Bitmap bitmap = (Bitmap) bundle.get("data");
					File file = new File(sd_path + "/DCIM/Camera");
					if (!file.exists()) {
						file.mkdirs();// 创建文件夹
					}
					@SuppressWarnings("deprecation")
					DateFormat TIME_STAMP_FORMAT = new DateFormat();
					final Calendar c = Calendar.getInstance(Locale.CHINA);
					String time = TIME_STAMP_FORMAT.format("yyyyMMdd_hhmmss", c)
							+ ".jpg";
					PhotoPicMessage photomessage = new PhotoPicMessage();
					String fileName = sd_path + "/DCIM/Camera/" + time;
					try {
						FileOutputStream b = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
						b.close();
						Bitmap bm = PictureUtil.getSmallBitmap(fileName);
						if (!(new File(sd_path + "/GovernmentMobile/Picture"))
								.exists()) {
							new File(sd_path + "/GovernmentMobile/Picture").mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(new File(
								sd_path + "/GovernmentMobile/Picture/" + "small_"
										+ time));
						bm.compress(CompressFormat.JPEG, 70, fos);
						fos.close();
						photomessage.SetPhotoName(time);
						File file_temp = new File(sd_path
								+ "/GovernmentMobile/Picture/" + "small_" + time);
						long photosize = getFileSize(file_temp);
						allPhotoSize += photosize;
						// Same 2097152-byte check and rollback as in the Uri branch.
						if (allPhotoSize >= 2097152) {
							allPhotoSize -= photosize;
							Toast.makeText(getActivity().getApplicationContext(),"发送附件最大2M", Toast.LENGTH_SHORT).show();
							return;
						}
						photomessage.SetPhotoSize(photosize);
						photomessage.SetPhotoPath(sd_path
								+ "/GovernmentMobile/Picture/" + "small_" + time);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Same list update and scroll as in the Uri branch.
					list_photo.add(photomessage);
					photoAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(listview_addfujian);
					linfujian.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	// 获取文件大小
	private long getFileSize(File f) throws Exception {
		// Size is taken from available() on a freshly opened stream; a missing file is created
		// empty and counts as 0 bytes.
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	private static class Utility {
		/**
		 * Sets the list height to the sum of its rows plus dividers, so a list nested in the
		 * ScrollView shows every row: three rows of 80 px with 2 px dividers give 240 + 2 × 2 =
		 * 244.
		 */
		public static void setListViewHeightBasedOnChildren(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes unspecified specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			android.view.ViewGroup.LayoutParams params = listView
					.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!SpUtils.getString(getActivity(), "user_guid", "").equals("")
				&& SpUtils.getString(getActivity(), "user_guid", "") != null) {
			if (dialog_accesscode != null && dialog_accesscode.isShowing()) {
				dialog_accesscode.dismiss();
			}
			editUserName.setText(SpUtils.getString(getActivity(), "nick_name",
					""));
			editUserName.setTextColor(Color.BLACK);
			editUserName.setEnabled(false);
		}
	}

}
