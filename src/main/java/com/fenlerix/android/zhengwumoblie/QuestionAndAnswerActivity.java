/*
 * Shows the question-and-answer list of one interview. onCreate fills in the title and guest from
 * the Intent and starts a web service call keyed by the guid extra. The callback closes the
 * progress dialog, parses the returned XML into mListData and sets a QuestionAdapter on the list.
 * Each parsed row is a map from an attribute id to that attribute's text.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.adapter.QuestionAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 访谈实录：一次访谈（Intent 的 guid）的网友提问和答复，标题和嘉宾由调用方传入。
 */
public class QuestionAndAnswerActivity extends Activity {
	/**
	 * ShowServerData appends rows here and nothing clears them, so each activity instance holds
	 * the rows of a single load.
	 */
	private ArrayList<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionandanswer);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.qa_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.qa_guest)).setText("嘉宾：" + intent.getStringExtra("guestname"));
		listView = (ListView) findViewById(R.id.qa_list);
		findViewById(R.id.linback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The guid extra is sent as interviewId. WZ_Activity fills it from the row the user
		// tapped.
		ServerLoadData(intent.getStringExtra("guid"));
	}

	private void ServerLoadData(String guid) {
		ProgressDialogUtils.showProgressDialog(this, "正在获取数据...");
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("userCode", "WX");
		properties.put("interviewId", guid);
		WebServiceHelper.callWebService("http://interview.example/WebService/WebService.asmx", "GetInterviewQuestionList", properties, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				ProgressDialogUtils.dismissProgressDialog();
				if (result == null) {
					Toast.makeText(QuestionAndAnswerActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The result property holds an XML string rather than a SOAP structure, so it goes
				// through a pull parser. The adapter is set even when the list is empty, after the
				// no-data toast.
				ShowServerData(result.getProperty("GetInterviewQuestionListResult").toString());
				if (mListData.isEmpty()) {
					Toast.makeText(QuestionAndAnswerActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				listView.setAdapter(new QuestionAdapter(QuestionAndAnswerActivity.this, mListData));
			}
		});
	}

	// 每个 element 一条提问，attribute 的 id 即字段名
	private void ShowServerData(String result) {
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(result));
			HashMap<String, Object> itemData = null;
			// A new map joins the list as soon as an element starts, and the attributes that
			// follow are written into that same map. For example, <element><attribute
			// id="a">x</attribute></element> yields one row with a mapped to x.
			for (int type = pullParser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = pullParser.next()) {
				if (type == XmlPullParser.START_TAG && "element".equals(pullParser.getName())) {
					itemData = new HashMap<String, Object>();
					mListData.add(itemData);
				} else if (type == XmlPullParser.START_TAG && "attribute".equals(pullParser.getName())) {
					// nextText returns the attribute's text and moves the parser to its end tag. A
					// parse error stops reading but keeps the rows already added.
					itemData.put(pullParser.getAttributeValue(null, "id"), pullParser.nextText());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
