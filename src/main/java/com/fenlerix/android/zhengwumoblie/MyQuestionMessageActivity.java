/*
 * Shows one of the user's questions and, when there is one, the reply, using the string extras
 * that MyQuestionActivity puts on its Intent. onCreate reads every extra first and turns both
 * timestamps into yyyy-MM-dd text through DateTime. InitView then writes the values into the
 * layout, joining nickname with the submit date and responser with the reply date.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class MyQuestionMessageActivity extends Activity implements View.OnClickListener{
	private LinearLayout linback;
	private TextView text_title,text_interviewroomname,text_content,
	text_nicknameandbegintime,text_responserandtime,text_responsecontent;
	private LinearLayout lin_respon;
	
	private String title,interviewroomname,nickname,begintime,
	content,responser,responsetime,responsecontent;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myquestionmessage);
		Intent intentM=getIntent();
		title=intentM.getStringExtra("title");
		interviewroomname=intentM.getStringExtra("interviewroomname");
		nickname=intentM.getStringExtra("nickname");
		begintime=DateTime(intentM.getStringExtra("begintime"));
		content=intentM.getStringExtra("content");
		responser=intentM.getStringExtra("responser");
		responsetime=DateTime(intentM.getStringExtra("responsetime"));
		responsecontent=intentM.getStringExtra("responsecontent");
		InitView();
	}
	
	private void InitView(){
		linback = (LinearLayout)findViewById(R.id.linback);
		linback.setOnClickListener(this);
		
		text_title=(TextView)findViewById(R.id.wz_title);
		text_title.setText(title);
		
		text_interviewroomname=(TextView)findViewById(R.id.wz_interviewroomname);
		text_interviewroomname.setText(interviewroomname);
		
		text_nicknameandbegintime=(TextView)findViewById(R.id.people_time);
		text_nicknameandbegintime.setText(nickname+":    ["+begintime+"]");
		
		text_content=(TextView)findViewById(R.id.department_content);
		text_content.setText(content);

		// An empty reply hides the whole reply block, so the responser and reply-time views are
		// filled only when there is reply text.
		if(responsecontent.equals("")){
			lin_respon=(LinearLayout)findViewById(R.id.lin_respon);
			lin_respon.setVisibility(View.GONE);
		}else{
			
			text_responserandtime=(TextView)findViewById(R.id.responser_time);
			text_responserandtime.setText(responser+":    ["+responsetime+"]");
			
			text_responsecontent=(TextView)findViewById(R.id.responsecontent);
			text_responsecontent.setText(responsecontent);
		}
		
	}

	/**
	 * Returns "" for an empty string. Any other value is parsed with the Date(String) constructor
	 * and reformatted as yyyy-MM-dd. The argument must not be null; MyQuestionActivity always sets
	 * both time extras from the row's values.
	 */
	private String DateTime(String time){
		if(time.equals("")){
			return "";
		}else{
			Date  data =new  Date(time); 
			SimpleDateFormat  formatter =  new SimpleDateFormat("yyyy-MM-dd");  
			String  date = formatter.format(data);
			return date;
		}
	}
	
	/**
	 * Only the back area is wired, and it just finishes. This screen does not register with
	 * SysExitUtil.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.linback:
				finish();
			break;
		}
	}

}
