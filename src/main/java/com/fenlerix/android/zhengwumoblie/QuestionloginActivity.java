package com.fenlerix.android.zhengwumoblie;

/**
 * 我的问政（网络问政第 2 页）：登录用户提出的问题，同“我的问答”。未登录时由 NewPolitics 打开登录页。
 */
public class QuestionloginActivity extends MyQuestionActivity {
}
