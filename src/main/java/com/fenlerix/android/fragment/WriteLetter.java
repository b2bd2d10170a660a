/*
 * Fragment listing departments in an expandable list, loaded once from a SOAP operation that takes
 * no parameters. The XML reply becomes EmailAddress groups: each element's "des" attribute is the
 * group title, and each attribute child's text is one child entry. After parsing, a new adapter is
 * set and every group is expanded. Tapping a child opens the letter-writing activity with that
 * child's text as DutyPerson and Mark set to "wirteletter".
 */
package com.fenlerix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.fenlerix.android.adapter.WriterLetterAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.bean.EmailAddress;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.zhengwumoblie.WirteLetterActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class WriteLetter extends Fragment implements View.OnClickListener {

	private ExpandableListView listview_Department;// 显示部门的列表控件
	private List<EmailAddress> list_title;// 存放标题信息
	private WriterLetterAdapter letter_adapter;// 部门列表适配器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.writeletter, container, false);
		// 初始化UI
		View view = this.InitView(rootView);
		// 加载数据
		this.ServerLoadData(true, true, false, true, true);
		return view;
	}

	/*** 初始化组件 ***/
	private View InitView(View view) {

		list_title = new ArrayList<EmailAddress>();

		listview_Department = (ExpandableListView) view
				.findViewById(R.id.listview_department);

		// 注册事件监听
		listview_Department
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						String s = list_title.get(groupPosition).GetChild()
								.get(childPosition);
						Intent intent = new Intent(Constants.CONTEXT,
								WirteLetterActivity.class);
						// The child's text is passed on as DutyPerson.
						intent.putExtra("DutyPerson", list_title
								.get(groupPosition).GetChild()
								.get(childPosition));
						intent.putExtra("Mark", "wirteletter");
						startActivity(intent);
						// Returning true marks the click as handled.
						return true;
					}
				});
		return view;
	}

	// 加载数据
	private void ServerLoadData(boolean clearLocal, boolean showLoading,
			boolean notifyChange, boolean setAdapter, boolean refresh) {
		if (showLoading) {
			ProgressDialogUtils.showProgressDialog(Constants.CONTEXT,
					"\u6b63\u5728\u83b7\u53d6\u6570\u636e...");
		}
		final boolean setAda = setAdapter;
		final boolean showLoad = showLoading;
		final boolean notify = notifyChange;
		final boolean fClearLocal = clearLocal;
		final boolean fRefresh = refresh;
		// Null properties because this operation takes no arguments.
		WebServiceHelper.callWebService("http://letters.example/WebService/LetterService.asmx",
				"GetAllDeptmentInfoByWeb", null, new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						// After detaching, getActivity() is null, so only the dialog is closed.
						if (!isAdded()) {
							ProgressDialogUtils.dismissProgressDialog();
							return;
						}
						if (result != null) {
							String Result = result.getProperty(
									"GetAllDeptmentInfoByWebResult")
									.toString();
							// Only "anyType{}" counts as an empty reply; other text goes to the
							// parser.
							if (!Result.equals("anyType{}")) {
								WriteLetter.this.ShowServerData(Result,
										fClearLocal, setAda, notify, fRefresh);
							} else {
								if (ProgressDialogUtils.isShow()) {
									ProgressDialogUtils
											.dismissProgressDialog();
								}
								Toast.makeText(getActivity()
										.getApplicationContext(),
										"\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Constants.CONTEXT, "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff01",
									Toast.LENGTH_SHORT).show();
						}
						// Closes the dialog only if this call opened it; a successful parse does
						// not close it itself.
						if (showLoad) {
							ProgressDialogUtils.dismissProgressDialog();
						}
					}
				});
	}

	private void ShowServerData(String result, boolean clearLocal,
			boolean setAdapter, boolean notifyChange, boolean refresh) {
		try {
			if (clearLocal) {
				list_title.clear();
			}
			EmailAddress title = null;
			List<String> list_address = null;

			InputStream InputStreamXml = new ByteArrayInputStream(
					result.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(InputStreamXml, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				// 标签开始
				case XmlPullParser.START_TAG:
					// Each element starts a new group with its own child list, titled by the
					// element's "des" attribute.
					if ("element".equals(pullParser.getName())) {
						// 新建分组及其子项列表
						list_address = new ArrayList<String>();
						title = new EmailAddress();
						title.SetParet(pullParser.getAttributeValue(null, "des"));
					}
					if ("attribute".equals(pullParser.getName())) {
						// Every attribute child's text is added, whatever its id.
						list_address.add(pullParser.nextText());
					}
					break;
				// 标签结束
				case XmlPullParser.END_TAG:
					if ("element".equals(pullParser.getName())) {
						// 保存分组
						title.SetChild(list_address);
						list_title.add(title);
					}
					break;
				}
				// 读取下一个标签，继续循环解析其他标签
				event = pullParser.next();
			}
			// The adapter is replaced only when requested. Every group is then expanded so child
			// entries show without tapping.
			if (setAdapter) {
				letter_adapter = new WriterLetterAdapter(Constants.CONTEXT,
						list_title);
				listview_Department.setAdapter(letter_adapter);
				for (int i = 0; i < letter_adapter.getGroupCount(); i++) {
					listview_Department.expandGroup(i);
				}
			}
		} catch (Exception e) {
			// Parse errors are printed and swallowed; groups added before the error remain.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
