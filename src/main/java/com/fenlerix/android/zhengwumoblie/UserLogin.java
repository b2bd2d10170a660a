/*
 * Login screen with a list of third-party account clients, a register button and a back button.
 * Tapping a row signs in with the client identifier at the same position. The returned user id,
 * nickname, token and client code, plus the Mark extra naming the screen that asked for login,
 * then go to AuthorizationWebview. The static userlogin field exposes this screen to the next
 * step.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlerix.android.adapter.ClientAdapter;
import com.fenlerix.android.utils.SysExitUtil;
import com.fenlerix.android.webview.AuthorizationWebview;
import com.fenlerix.android.webview.RegistrationWebView;

import java.util.Arrays;

import signin.SignIn;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 用户登录：选择第三方账号（新浪微博、QQ）登录，授权后由 AuthorizationWebview 完成登录；
 * 也可进入注册页面
 */
public class UserLogin extends Activity implements View.OnClickListener {
	/** 当前的登录界面，登录完成后 AuthorizationWebview 关闭它 */
	public static Activity userlogin;
	/** 客户端标识，与 login_clients 的顺序一致 */
	private static final String[] CLIENTS = { "sina", "qq" };
	private String mark;// 从哪里来登录：userlogin、finddeoart、anonymous...

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		SysExitUtil.AddActivity(this);
		// Each new instance replaces the previous one here, so the field points at the most
		// recently created login screen.
		userlogin = this;
		mark = getIntent().getStringExtra("Mark");

		LinearLayout linback = (LinearLayout) findViewById(R.id.linback);
		linback.setOnClickListener(this);
		Button butRegister = (Button) findViewById(R.id.but_register);
		butRegister.setOnClickListener(this);

		ListView listClient = (ListView) findViewById(R.id.list_client);
		// Rows come from the login_clients array and a row's position indexes CLIENTS. Both arrays
		// must keep the same order and length.
		listClient.setAdapter(new ClientAdapter(this, Arrays.asList(getResources().getStringArray(R.array.login_clients))));
		listClient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第三方账号授权，得到用户ID、令牌和昵称
				SignIn user = SignIn.signIn(CLIENTS[position]);
				Intent intent = new Intent(UserLogin.this, AuthorizationWebview.class);
				intent.putExtra("useruid", user.userId);
				intent.putExtra("other_nick_name", user.nickName);
				intent.putExtra("access_token", user.accessToken);
				intent.putExtra("code", user.client);
				intent.putExtra("mark", mark);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linback:
			// Back unregisters before finishing, and onDestroy removes the activity again.
			// Removing an entry that is already gone leaves the list unchanged.
			SysExitUtil.RemoveActivity(this);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_rigth);
			break;
		case R.id.but_register:// 注册
			startActivity(new Intent(UserLogin.this, RegistrationWebView.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
