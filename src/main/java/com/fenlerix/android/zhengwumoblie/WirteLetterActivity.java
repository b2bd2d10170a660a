/*
 * Letter form that starts with a department already chosen: on first creation it posts the
 * DutyPerson extra as a what=2 message to the inherited handler.
 */
package com.fenlerix.android.zhengwumoblie;

import android.os.Bundle;

/**
 * 给指定部门写信：部门列表（WriteLetter）打开，带 DutyPerson（部门）和 Mark="wirteletter"；
 * 表单的收信单位先填上该部门，仍可重新选择
 */
public class WirteLetterActivity extends WirteLetterActivity1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 表单界面建好后再填；重建时表单自己恢复
		if (savedInstanceState == null) {
			handler.sendMessage(handler.obtainMessage(2, getIntent().getStringExtra("DutyPerson")));
		}
	}
}
