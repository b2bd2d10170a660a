/*
 * Extends MyQuestionActivity. On every resume, if the stored user_guid has changed, paging resets
 * to page 1 and the list reloads for the new user.
 */
package com.fenlerix.android.zhengwumoblie;

import com.fenlerix.android.utils.SpUtils;

/**
 * 我的问政（网络问政第 2 页）：登录用户提出的问题，同“我的问答”。未登录时由 NewPolitics 打开登录页，
 * 登录后回到本页时按新用户重新加载。
 */
public class QuestionloginActivity extends MyQuestionActivity {

	@Override
	protected void onResume() {
		super.onResume();
		String user = SpUtils.getString(this, "user_guid", "");
		if (!user.equals(myguid)) {
			myguid = user;
			pager = 1;
			ServerLoadData(true);
		}
	}
}
