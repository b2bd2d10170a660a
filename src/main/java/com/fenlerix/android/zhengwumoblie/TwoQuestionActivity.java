/*
 * Lets a user send a follow-up question on a letter. The LIN extra chooses the path. When it is
 * true, the query code field is hidden and the question is posted at once. Otherwise the query
 * code is first sent to the service, and the question is posted only if the code maps to this
 * letter's guid. Both paths share one progress dialog, which onClick shows and which the success
 * branch or Failed closes.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 继续提问：对信件再次提问。信件提交人（LIN）直接提交，其他人先用查询码验证。
 */
public class TwoQuestionActivity extends Activity implements View.OnClickListener {

	private static final String URL = "http://govmail.example/WebService/ZFXXWebService.asmx";
	/**
	 * Read from the LIN extra. It is false when the extra is absent, so the query code is required
	 * by default.
	 */
	private boolean lin;
	private String letterGuid;
	private EditText editContent, editSeekCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twoquestionactivity);
		SysExitUtil.AddActivity(this);
		Intent intent = getIntent();
		lin = intent.getBooleanExtra("LIN", false);
		letterGuid = intent.getStringExtra("LetterGuid");
		((TextView) findViewById(R.id.text_title)).setText(intent.getStringExtra("Title"));
		((TextView) findViewById(R.id.text_filefrom)).setText(intent.getStringExtra("FileFrom"));
		((TextView) findViewById(R.id.text_dutyperson)).setText(intent.getStringExtra("DutyPerson"));
		editContent = (EditText) findViewById(R.id.edit_content);
		editSeekCode = (EditText) findViewById(R.id.edit_seekcode);
		// 信件提交人无需查询码
		if (lin) {
			findViewById(R.id.lin_seekcode).setVisibility(View.GONE);
		}
		findViewById(R.id.linback).setOnClickListener(this);
		findViewById(R.id.putquestion).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linback:
			finish();
			break;
		case R.id.putquestion:
			// Content is trimmed before the empty check, but the query code is not. A code made of
			// spaces passes this check and is judged by the service.
			if (editContent.getText().toString().trim().equals("")) {
				Toast.makeText(this, "提问内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (!lin && editSeekCode.getText().toString().equals("")) {
				Toast.makeText(this, "查询码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				ProgressDialogUtils.showProgressDialog(this, "正在提交...");
				if (lin) {
					PutQuestion();
				} else {
					CheckSeekCode();
				}
			}
			break;
		}
	}

	/**
	 * 查询码对应的信件须是本信件
	 */
	private void CheckSeekCode() {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("seekCode", editSeekCode.getText().toString());
		WebServiceHelper.callWebService(URL, "GetQueGuidBySeekCode", properties,
				new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result == null) {
							Failed("提交失败！");
						} else if (result.getProperty("GetQueGuidBySeekCodeResult").toString().equals(letterGuid)) {
							PutQuestion();
						} else {
							Failed("查询码错误");
						}
					}
				});
	}

	/**
	 * 提交追问
	 */
	private void PutQuestion() {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		xml += "<root><element des=\"追问信息\">";
		xml += "<attribute id=\"queGuid\" des=\"问题唯一标示\">" + letterGuid + "</attribute>";
		xml += "<attribute id=\"uid\" des=\"用户ID\">" + SpUtils.getString(this, "user_guid", "") + "</attribute>";
		// The typed query code is entity-encoded so that a < or & in it stays text inside the XML.
		// The submitter path sends an empty code.
		xml += "<attribute id=\"seekCode\" des=\"查询码\">"
				+ (lin ? "" : TextUtils.htmlEncode(editSeekCode.getText().toString())) + "</attribute>";
		// 内容中的"]]>"需拆开，避免提前结束CDATA
		xml += "<attribute id=\"Content\" des=\"提问内容\"><![CDATA["
				+ editContent.getText().toString().replace("]]>", "]]]]><![CDATA[>") + "]]></attribute>";
		xml += "</element></root>";
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("infoXml", xml);
		WebServiceHelper.callWebService(URL, "SaveNextQuestionByWeb", properties,
				new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if (result == null) {
							Failed("提交失败！");
						} else if (result.getProperty("SaveNextQuestionByWebResult").toString().equals("true")) {
							ProgressDialogUtils.dismissProgressDialog();
							Toast.makeText(TwoQuestionActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Failed("提问失败");
						}
					}
				});
	}

	/**
	 * Closes the shared progress dialog before showing the toast, so each failure branch leaves no
	 * dialog on screen.
	 */
	private void Failed(String msg) {
		ProgressDialogUtils.dismissProgressDialog();
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
