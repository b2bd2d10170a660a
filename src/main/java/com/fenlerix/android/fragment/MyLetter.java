/*
 * Shows the signed-in user's submitted letters and their replies in a list that can be pulled down
 * to refresh and can load more pages. On resume it reads the stored user id. If there is one, it
 * hides the login prompt and fetches page one from a SOAP web service; if not, it shows the
 * prompt, and tapping it opens the login screen. Each reply is an XML string parsed into maps that
 * are appended to one shared list shown by one adapter. Pulling down reloads from page one, the
 * bottom listener requests the next page, and tapping a row opens the letter detail screen with
 * that letter's guid.
 */
package com.fenlerix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerix.android.adapter.DepartmentAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.zhengwumoblie.EmailMessageActivity;
import com.fenlerix.android.zhengwumoblie.UserLogin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MyLetter extends Fragment implements View.OnClickListener {
	private LinearLayout linlogin;
	private DepartmentAdapter mListAdapter;
	private ArrayList<HashMap<String, Object>> mListData;
	/**
	 * Set to 0 when the view is created and compared against the list size when deciding whether
	 * more pages exist.
	 */
	private int mag_page;
	private PullToLoadDataListView myquestionlistview;
	/**
	 * One-based page index sent as pageIndex: reset to 1 on refresh and on resume, incremented by
	 * each load-more.
	 */
	private int page_num = 1;
	/**
	 * User id read from shared preferences in onResume before any request is made.
	 */
	private String myguid;

	/**
	 * Prompt container shown when no user is stored; linlogin is the clickable part inside it that
	 * opens login.
	 */
	private LinearLayout lin_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.myletter, container, false);

		mListData = new ArrayList<HashMap<String, Object>>();
		rootView = InitView(rootView);
		mag_page = 0;
		return rootView;
	}

	private View InitView(View rootView) {
		lin_login = (LinearLayout) rootView.findViewById(R.id.lin_login);
		myquestionlistview = (PullToLoadDataListView) rootView
				.findViewById(R.id.myemail);
		linlogin = (LinearLayout) rootView.findViewById(R.id.linlogin);
		linlogin.setOnClickListener(MyLetter.this);
		return rootView;
	}

	/**
	 * The flags pass through to ShowServerData. For example, onResume passes (true, true, false,
	 * true, true), which clears the list, shows the dialog, builds a new adapter and finishes the
	 * pull-down header.
	 */
	private void ServerLoadData(boolean clearLocal, boolean showLoading,
			boolean notifyChange, boolean setAdapter, boolean refresh) {
		lin_login.setVisibility(View.GONE);
		if (showLoading) {
			ProgressDialogUtils.showProgressDialog(Constants.CONTEXT, "正在获取数据...");
		}

		// Final copies let the anonymous callback below read these arguments.
		final boolean fClearLocal = clearLocal;
		final boolean fRefresh = refresh;
		final boolean setAda = setAdapter;
		final boolean notify = notifyChange;
		final boolean showLoad = showLoading;
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("userId", myguid);
		properties.put("pageIndex", String.valueOf(page_num));
		// The 15 here must match the 15 used in ShowServerData and onItemClick, since those checks
		// assume full pages of this size.
		properties.put("pageSize", "15");
		// 调用webService
		WebServiceHelper
				.callWebService(
						"http://service.example/JZProjectWebService/WebService/ZFXXWebService.asmx",
						"GetQAListByUserId", properties,
						new WebServiceHelper.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (null != result) {
									String Result = result.getProperty(
											"GetQAListByUserIdResult")
											.toString();
									// An empty SOAP result prints as anyType{}, so it is handled
									// as a failure rather than parsed.
									if (!Result.equals("anyType{}")) {
										ShowServerData(Result, fClearLocal,
												setAda, notify, fRefresh);
									} else {
										if (ProgressDialogUtils.isShow()) {
											ProgressDialogUtils
													.dismissProgressDialog();
										}
										Toast.makeText(Constants.CONTEXT,
												"获取数据失败！", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(Constants.CONTEXT, "获取数据失败！",
											Toast.LENGTH_SHORT).show();
									myquestionlistview
											.onDropDownComplete("获取数据失败！");
								}
								// Closes the dialog only when this request opened it, which covers
								// the null-result path that skipped the earlier dismiss.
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
				mListData.clear();
			}
			myquestionlistview.setVisibility(View.VISIBLE);
			// Listeners are attached again on every successful response, and the list is only made
			// visible once data has arrived.
			ListViewOperationListener listListener = new ListViewOperationListener();
			myquestionlistview.setOnDropDownListener(listListener);
			myquestionlistview.setOnBottomListener(listListener);
			myquestionlistview.setOnItemClickListener(listListener);

			// 开始解析的工作
			HashMap<String, Object> itemData = null;
			InputStream InputStreamXml = new ByteArrayInputStream(
					result.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser(); // 获取解析器
			pullParser.setInput(InputStreamXml, "UTF-8");
			int event = pullParser.getEventType(); // 获取解析状态
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT: // 解析开始
					break;
				case XmlPullParser.START_TAG: // 获取开始标签
					// Each element tag starts a fresh map, and the attribute tags that follow fill
					// it until the element closes.
					if ("element".equals(pullParser.getName())) {
						itemData = new HashMap<String, Object>();
					}
					if ("attribute".equals(pullParser.getName())) {
						// The id attribute picks the map key: GUID becomes guid, Title becomes
						// title, DutyPerson becomes interviewroomname and ReceiveDate becomes
						// begintime; the other ids keep their own names. The text between the tags
						// is the value.
						if (pullParser.getAttributeValue(null, "id").equals(
								"GUID")) {
							itemData.put("guid", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("Title")) {
							itemData.put("title", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("DutyPerson")) {
							itemData.put("interviewroomname",
									pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("ReceiveDate")) {
							itemData.put("begintime", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("content")) {
							itemData.put("content", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("responsecontent")) {
							itemData.put("responsecontent",
									pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("responser")) {
							itemData.put("responser", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("responsetime")) {
							itemData.put("responsetime", pullParser.nextText());

						} else if (pullParser.getAttributeValue(null, "id")
								.equals("nickname")) {
							itemData.put("nickname", pullParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG: // 获取节点结束标签
					if ("element".equals(pullParser.getName())) {
						// A map joins the shared list only when its element closes, so rows are
						// appended in document order.
						mListData.add(itemData); // 手动的将itemData添加到集合中
					}
					break;
				}
				event = pullParser.next();
			}
			// Page N must bring the running total to at least N*15 items. On page 2, 27 items
			// turns more-loading off, while exactly 30 leaves it on.
			if ((mListData.size() < mag_page) || (mListData.size() < page_num * 15)) {
				myquestionlistview.setHasMore(false);
				myquestionlistview.onBottomComplete();
			} else {
				myquestionlistview.setHasMore(true);
				myquestionlistview.onBottomComplete();
			}
			// With fewer than 15 items in total, pull-down is switched off.
			if (mListData.size() < 15) {
				myquestionlistview.setDropDownStyle(false);
			}
			// Only the first load builds the adapter over mListData; later loads reuse it and just
			// notify it of the changes.
			if (setAdapter) {
				mListAdapter = new DepartmentAdapter(Constants.CONTEXT,
						mListData);
				myquestionlistview.setAdapter(mListAdapter);
			}
			if (notifyChange) {
				mListAdapter.notifyDataSetChanged();
			}
			if (refresh) {
				myquestionlistview.onDropDownComplete("加载完成！");
				Time now = new Time();
				now.setToNow();
				// Time.month counts from 0, hence the +1. Minutes are not padded, so 9:05 shows as
				// 9:5.
				myquestionlistview.setHeaderSecondText("最后更新于 "
						+ (now.month + 1) + "-" + now.monthDay + " "
						+ now.hour + ":" + now.minute);
			} else {
				myquestionlistview.onBottomComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One object handles pull-down refresh, load-more at the bottom and row taps, all working on
	 * the outer fragment's page_num and mListData.
	 */
	private class ListViewOperationListener implements
			PullToLoadDataListView.OnDropDownListener, View.OnClickListener,
			AdapterView.OnItemClickListener {
		@Override
		public void onDropDown() {
			page_num = 1;
			ServerLoadData(true, false, true, false, true);
		}

		@Override
		public void onClick(View v) {
			page_num++;
			ServerLoadData(false, false, true, false, false);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one from the position once the list holds 15 or more items. With 20 items,
			// tapping position 3 opens mListData entry 2.
			int p = mListData.size() >= 15 ? 1 : 0;
			Intent intent = new Intent(Constants.CONTEXT,
					EmailMessageActivity.class);
			intent.putExtra("letterguid",
					mListData.get(position - p).get("guid").toString());
			intent.putExtra("status", "公开");
			startActivity(intent);
		}
	}

	/**
	 * Only the login prompt is handled. It opens UserLogin with the extra Mark set to finddeoart.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linlogin:
			Intent intent = new Intent(getActivity(), UserLogin.class);
			intent.putExtra("Mark", "finddeoart");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The empty default stands for no stored user. Because this runs on every resume, coming
		// back from login or from the detail screen reloads page one.
		if (SpUtils.getString(getActivity(), "user_guid", "") != null
				&& !SpUtils.getString(getActivity(), "user_guid", "").equals(
						"")) {
			lin_login.setVisibility(View.GONE);
			myguid = SpUtils.getString(getActivity(), "user_guid", "");
			page_num = 1;
			ServerLoadData(true, true, false, true, true);
		} else {
			lin_login.setVisibility(View.VISIBLE);
		}
	}
}
