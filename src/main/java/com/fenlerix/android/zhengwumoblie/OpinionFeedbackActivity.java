/*
 * Takes the text typed into a feedback box and submits it to a SOAP AddMessage call, together with
 * the stored user guid, nickname and phone, then reports the outcome in a toast. onClick rejects
 * an empty box before PutMyOpinionFeedback builds the XML payload. The callback closes the
 * progress dialog that the submit opened. On a result of "1" it finishes the screen one second
 * later through the activity's handler. The activity registers itself with SysExitUtil on create
 * and removes itself on destroy.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class OpinionFeedbackActivity extends Activity  implements View.OnClickListener{

	private LinearLayout linBack;
	private ImageButton send;     //发送按钮
	private EditText 	editContent;//反馈内容
	/**
	 * Handles no messages of its own; it is used only to post the delayed close after a successful
	 * submission.
	 */
	public Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinionfeedbackactivity);
		SysExitUtil.AddActivity(this);
		this.InitView();
	}

	private void InitView() {
		linBack=(LinearLayout)findViewById(R.id.linback);
		linBack.setOnClickListener(this);
		send=(ImageButton)findViewById(R.id.send);
		send.setOnClickListener(this);
		editContent=(EditText)findViewById(R.id.editContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send://发送
			// Only an exactly empty string is rejected, so text made only of spaces passes and is
			// sent.
			if (editContent.getText().toString().equals("")) {
				Toast.makeText(this, "反馈信息不能为空", Toast.LENGTH_SHORT).show();
			} else {
				PutMyOpinionFeedback();
			}
			break;

		case R.id.linback://返回按钮
			// The transition must be set right after finish so the screen slides out to the right,
			// the same way the back key does.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);

			break;
		default:
			break;
		}
	}

	/**
	 * 提交意见反馈信息
	 */
	private void PutMyOpinionFeedback() {
		// The dialog opened here is closed only inside the web-service callback.
		ProgressDialogUtils.showProgressDialog(this, "正在获取数据...");

		// Each field is wrapped in CDATA, so characters such as < or & need no escaping. The
		// user's content is also split on "]]>": for example "a]]>b" becomes "a]]]]><![CDATA[>b",
		// which an XML parser reads back as "a]]>b".
		String ms = "<root>";
		ms += "<userguid><![CDATA[" + SpUtils.getString(this, "user_guid", "")
				+ "]]></userguid>";
		ms += "<username><![CDATA[" + SpUtils.getString(this, "nick_name", "") //昵称
				+ "]]></username>";
		// 拆开内容中的 "]]>"，避免提前结束 CDATA 段
		ms += "<content><![CDATA[" + editContent.getText().toString().replace("]]>", "]]]]><![CDATA[>")
				+ "]]></content>";
		ms += "<linktel><![CDATA[" + SpUtils.getString(this, "user_phone", "") //联系电话
				+ "]]></linktel>";
		// The mobile type is always the constant 2, appended as text.
		ms += "<mobiletype><![CDATA[" + 2 + "]]></mobiletype>"; //手机类型
		ms += "</root>";

		HashMap<String, String> map = new HashMap<>();
		// The whole XML document travels as the single messageXml parameter.
		map.put("messageXml", ms);

		WebServiceHelper.callWebService("http://203.0.113.10/MessageBoard/WebService/MessageService.asmx", "AddMessage",
				map, new WebServiceHelper.WebServiceCallBack() {
					@Override
					public void callBack(SoapObject result) {
						if(ProgressDialogUtils.isShow()){
							ProgressDialogUtils.dismissProgressDialog();
						}
						if(result!=null){
							String Result=result.getProperty("AddMessageResult").toString();
							// A null result, an empty "anyType{}" result and any value other than
							// "1" all count as failure and show the same toast.
							if(!Result.equals("anyType{}")){
								if(Result.equals("1")){
									Toast.makeText(OpinionFeedbackActivity.this, "反馈信息提交成功", Toast.LENGTH_SHORT).show();
									// The one-second delay lets the success toast appear before
									// the screen closes with the back-button animation.
									OpinionFeedbackActivity.this.handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											OpinionFeedbackActivity.this.finish();
											OpinionFeedbackActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
										}
									},1000);

								}else{
									Toast.makeText(OpinionFeedbackActivity.this, "反馈信息提交失败", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(OpinionFeedbackActivity.this, "反馈信息提交失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(OpinionFeedbackActivity.this, "反馈信息提交失败", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by finishing with the slide animation, and the key event is still passed
		// on to the superclass.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			finish();//关闭当前activity
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
		}
		return super.onKeyDown(keyCode, event);
	}

}
