/*
 * Hosts the letter-writing form fragment and passes department choices on to it. onCreate sets the
 * layout, registers with SysExitUtil, stores itself in the static field and adds a WriteLetter1
 * fragment unless the fragment manager already restored one. The handler forwards what=2 messages
 * to that fragment's handler, so it depends on onCreate having run.
 */
package com.fenlerix.android.zhengwumoblie;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenlerix.android.fragment.WriteLetter1;
import com.fenlerix.android.utils.SysExitUtil;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 写信界面：信件公开列表的“写信”打开，内容是写信表单 WriteLetter1
 */
public class WirteLetterActivity1 extends FragmentActivity {

	/** 打开期间指向自己，选择收信单位界面把选中的部门发给它的 handler */
	public static WirteLetterActivity1 wirteLetterActivity1;

	protected WriteLetter1 writeletter;

	/** what=2：选中的收信单位（String），转给表单 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// The message object is passed on unchanged, so a null department arrives at the
				// form as null.
				writeletter.handler.sendMessage(writeletter.handler.obtainMessage(2, msg.obj));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wirteletteractivity);
		wirteLetterActivity1 = this;
		SysExitUtil.AddActivity(this);
		findViewById(R.id.wirte_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		writeletter = (WriteLetter1) getSupportFragmentManager().findFragmentById(R.id.wirte_content);
		if (writeletter == null) {
			writeletter = new WriteLetter1();
			getSupportFragmentManager().beginTransaction().add(R.id.wirte_content, writeletter).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points here, so a newer instance created before this one's
		// onDestroy keeps its reference.
		if (wirteLetterActivity1 == this) {
			wirteLetterActivity1 = null;
		}
		SysExitUtil.RemoveActivity(this);
	}
}
