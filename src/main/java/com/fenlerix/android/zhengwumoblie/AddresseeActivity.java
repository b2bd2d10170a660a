/*
 * Shows a two-level list of departments and their addresses, fetched from a SOAP web service, and
 * hands the address the user picks back to an open letter-writing screen. On creation it registers
 * with SysExitUtil, then ServerLoadData calls the service, and its callback passes the returned
 * XML text to ShowServerData. ShowServerData fills list_title and binds it to the expandable list.
 * A child click posts the chosen entry to the handler of WirteLetterActivity1 or of
 * GovermentEmail.writeletter, whichever static reference is set, and closes with a slide-down
 * animation.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerix.android.adapter.PeopleExpandeAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.bean.EmailAddress;
import com.fenlerix.android.utils.SysExitUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class AddresseeActivity extends Activity implements View.OnClickListener {
	/** ListView部门列表 */
	private ExpandableListView listview_Department;
	private PeopleExpandeAdapter letter_adapter;
	/**
	 * One EmailAddress per parsed element, holding its child list; the expandable list's group and
	 * child positions index straight into this list.
	 */
	private List<EmailAddress> list_title;
	private LinearLayout linBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addresseeactivity);
		// 加入 Activity 堆栈中
		SysExitUtil.AddActivity(this);
		list_title = new ArrayList<EmailAddress>();
		InitView();
		ServerLoadData();
	}

	private void InitView() {
		linBack = (LinearLayout) findViewById(R.id.linback);
		linBack.setOnClickListener(this);
		listview_Department = (ExpandableListView) findViewById(R.id.listview_department);
		listview_Department.setGroupIndicator(getResources().getDrawable(
				R.drawable.expander_floder));
		listview_Department
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					// Each static target is checked on its own, so when both are set each gets the
					// same selection; true marks the click as handled.
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						/** 传递到来信界面 */
						if (WirteLetterActivity1.wirteLetterActivity1 != null) {
							// A new Message is built for each target because a queued Message
							// cannot be sent again while pending.
							Message msg = new Message();
							msg.what = 2;
							msg.obj = list_title.get(groupPosition).GetChild()
									.get(childPosition);
							WirteLetterActivity1.wirteLetterActivity1.handler
									.sendMessage(msg);
							/** 从 Activity 堆栈中删除 */
							SysExitUtil.RemoveActivity(AddresseeActivity.this);
							finish();
							overridePendingTransition(R.anim.in_from_top,
									R.anim.out_to_bottom);
						}
						/** 传递到写信界面 */
						if (GovermentEmail.writeletter != null) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = list_title.get(groupPosition).GetChild()
									.get(childPosition);
							GovermentEmail.writeletter.handler.sendMessage(msg);
							/** 从 Activity 堆栈中删除 */
							SysExitUtil.RemoveActivity(AddresseeActivity.this);
							finish();
							overridePendingTransition(R.anim.in_from_top,
									R.anim.out_to_bottom);
						}
						return true;
					}
				});
	}

	/**
	 ** 获得加载服务器数据方法
	 */
	private void ServerLoadData() {
		// Webservice_URL:接口地址 接口
		String Webservice_URL = "http://mail.city-portal.example/JZProjectWebService/WebService/ZFXXWebService.asmx";
		String MethodName = "GetAllDeptmentInfoByWeb";
		// The dialog opened here is closed in the callback on both the success and the failure
		// branch.
		ProgressDialogUtils.showProgressDialog(this, "正在获取数据...");
		WebServiceHelper.callWebService(Webservice_URL, MethodName, null,
				new WebServiceHelper.WebServiceCallBack() {

					@Override
					public void callBack(SoapObject result) {
						// A null result means the call failed, so a toast is shown instead of
						// parsing.
						if (result != null) {
							// The payload is read from the response property named after the
							// method plus "Result".
							String Result = result.getProperty(
									"GetAllDeptmentInfoByWebResult")
									.toString();
							ShowServerData(Result);
						} else {
							Toast.makeText(AddresseeActivity.this, "获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}
						if (ProgressDialogUtils.isShow()) {
							ProgressDialogUtils.dismissProgressDialog();
						}
					}
				});
	}

	/**
	 * 对服务器返回数据进行解析
	 */
	private void ShowServerData(String result) {
		// Walks the XML with a pull parser, for example des="A" holding two attribute tags x and y
		// becomes a group A with children [x, y].
		try {
			EmailAddress title = null;
			List<String> list_address = null;
			InputStream InputStreamXml = new ByteArrayInputStream(
					result.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(InputStreamXml, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					if ("element".equals(pullParser.getName())) {
						// Each element start begins a fresh group and child list, so entries from
						// different departments never mix.
						list_address = new ArrayList<String>();
						title = new EmailAddress();
						title.SetParet(pullParser.getAttributeValue(null, "des"));

					}
					if ("attribute".equals(pullParser.getName())) {
						// nextText reads the tag's text and leaves the parser on that tag's end,
						// so the loop's next() moves past it.
						list_address.add(pullParser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:

					// A group is appended only at its closing tag, once all its children have been
					// collected.
					if ("element".equals(pullParser.getName())) {
						title.SetChild(list_address);
						list_title.add(title);
					}
					break;
				default:
					break;
				}
				event = pullParser.next();
			}

			// The adapter is created only after the whole document is parsed, so a parse exception
			// leaves the list without an adapter.
			letter_adapter = new PeopleExpandeAdapter(list_title, this);
			listview_Department.setAdapter(letter_adapter);
			listview_Department.expandGroup(0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linback:
			/** 从 Activity 堆栈中删除 */
			SysExitUtil.RemoveActivity(this);
			finish();
			overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
			break;
		default:
			break;
		}
	}

	/**
	 * The back key closes the screen the same way as the back bar, and the event is still passed
	 * on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** 从 Activity 堆栈中删除 */
			SysExitUtil.RemoveActivity(this);
			finish();
			overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removing here as well covers destruction that does not go through the back bar or back
		// key.
		super.onDestroy();
		/** 从 Activity 堆栈中删除 */
		SysExitUtil.RemoveActivity(this);
	}
}
