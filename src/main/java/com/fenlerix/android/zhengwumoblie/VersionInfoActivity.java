/*
 * Shows the installed versionName read from the package manager, with a back button that slides
 * the screen out to the right. The screen joins the SysExitUtil list, so closing all screens
 * closes it too.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.utils.SysExitUtil;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 版本信息：显示应用的版本号
 */
public class VersionInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versioninfoactivity);
		SysExitUtil.AddActivity(this);

		LinearLayout linback = (LinearLayout) findViewById(R.id.linback);
		linback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysExitUtil.RemoveActivity(VersionInfoActivity.this);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
			}
		});

		TextView textVersion = (TextView) findViewById(R.id.text_version);
		try {
			// If the lookup throws NameNotFoundException, the text view keeps its value from the
			// layout.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			textVersion.setText("当前版本：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
