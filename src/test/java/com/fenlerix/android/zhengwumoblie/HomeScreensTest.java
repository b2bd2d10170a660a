/*
 * Checks both home screens against four tables. Each row holds a view (or null for a button built
 * in code), its label, the activity it should start, an optional title that activity shows, and
 * key/value string extras. Each test builds one home activity and passes every row of its two
 * tables to opens. It then stores a user guid in shared preferences and checks that the same 我的
 * button now starts PersonalCenter, which shows 个人中心, instead of UserLogin. opens finds and
 * triggers the view, checks that the started Intent has exactly the listed component and extras,
 * then builds the target from that Intent and checks what it shows.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.cordova.webview.CordovaWebviewActivity;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.webview.DingYueWebView;
import com.fenlerix.android.webview.FindDepartmentWebview;
import com.fenlerix.android.webview.MyWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/** Both home screens: every tile and button is shown with its label and opens its screen. */
public class HomeScreensTest extends AppTest {
	/**
	 * Used by the 信息查询 row of both BUTTONS2 and BUTTONS1, so both home screens must send the same
	 * WEBURL.
	 */
	private static final String SEARCH = "http://203.0.113.14:8090/hdbm/website/cms/NTSearchCmsInfo.aspx";

	/** Rows: view id (or null: a code-built button found by its label), label, target, title the target shows (null: none), extras. */
	private static final Object[][] TILES = {
			{ R.id.governmentEmail, "政府信箱", GovermentEmail.class, "信件公开", "CurrentItem", "0" },
			{ R.id.networkPolitics, "网络问政", NewPolitics.class, null, "CurrentItem", "0" },
			{ R.id.noticePublicity, "公告公示", MyWebView.class, "公告公示", "WEBURL", "http://wx.gov-portal.example/n172/n1524/wxindex.html", "WEBTITLE", "公告公示" },
			{ R.id.chiefNews, "政务新闻", ChiefNewsActivity.class, "政务新闻" },
			{ R.id.informationDisclosure, "最新公文", DocumentFragmentActivity.class, "最新公文" },
			{ R.id.lawGuide, "办事指南", MyWebView.class, "办事指南", "WEBURL", "http://bsfw.gov-portal.example/bsfw/mobile/notitle/index.htm", "WEBTITLE", "办事指南" },
			{ R.id.convenienceServices, "数据开放", FindDepartmentWebview.class, "数据开放", "WEBURL", "http://data.gov-portal.example/data/mobile/index.htm", "WEBTITLE", "数据开放" },
			{ R.id.finddepartment, "找部门", CordovaWebviewActivity.class, null, "appType", "0" } };
	/**
	 * MainActivity2's buttons, which are clicked. A value of "" still requires the extra to be
	 * present, because getStringExtra gives null for a missing key and null is not equal to "".
	 */
	private static final Object[][] BUTTONS2 = {
			{ R.id.messageSreach, "信息查询", MyWebView.class, "信息查询", "WEBURL", SEARCH, "WEBTITLE", "信息查询" },
			{ R.id.linGongkai, "信息公开", InformationFragmentActivity.class, "最新公开", "WEBURL", "", "WEBTITLE", "信息公开" },
			{ R.id.linGoutong, "政民沟通", ZMGT_Activity.class, "政民沟通", "WEBTITLE", "政民沟通" },
			{ R.id.linBanshi, "办事服务", BSFW_Activity.class, "办事服务", "WEBTITLE", "办事服务" },
			{ R.id.linWode, "我的", UserLogin.class, "用户登录", "Mark", "userlogin" } };
	/**
	 * MainActivity1's buttons, all found by label and touched. The 政府信箱 row has no pairs, so its
	 * Intent must carry no extras at all.
	 */
	private static final Object[][] CIRCLE = {
			{ null, "政务要闻", MyWebView.class, "政务要闻", "WEBURL", "http://portal.example/n172/n1530/index.html", "WEBTITLE", "政务要闻" },
			{ null, "公告公示", MyWebView.class, "公告公示", "WEBURL", "http://portal.example/n172/n1524/wxindex.html", "WEBTITLE", "公告公示" },
			{ null, "网络问政", NewPolitics.class, null, "CurrentItem", "0" },
			{ null, "政府信箱", GovermentEmailActivitiy.class, "写信" },
			{ null, "政府公文", MyWebView.class, "政府公文", "WEBURL", "http://portal.example/n172/n68422/n68424/index.html", "WEBTITLE", "政府公文" },
			{ null, "部门公文", MyWebView.class, "部门公文", "WEBURL", "http://portal.example/n172/n68422/n68743/index.html", "WEBTITLE", "部门公文" } };
	/**
	 * MainActivity1's buttons, which are clicked; the 导航 row expects three extras, with GUID
	 * present but empty.
	 */
	private static final Object[][] BUTTONS1 = {
			{ R.id.main_but_fl, "导航", DingYueWebView.class, "导航", "GUID", "", "WEBTITLE", "导航", "URL", "http://portal.example/n172/Navigation.html" },
			{ R.id.main_but_login, "我的", UserLogin.class, "用户登录", "Mark", "userlogin" },
			{ R.id.but_xxgk, "信息公开", InformationFragmentActivity.class, "最新公开", "WEBURL", "", "WEBTITLE", "信息公开" },
			{ R.id.but_zmgt, "政民沟通", ZMGT_Activity.class, "政民沟通", "WEBTITLE", "政民沟通" },
			{ R.id.but_bsfw, "办事服务", BSFW_Activity.class, "办事服务", "WEBTITLE", "办事服务" },
			{ R.id.but_xxcx, "信息查询", MyWebView.class, "信息查询", "WEBURL", SEARCH, "WEBTITLE", "信息查询" } };

	@Test
	public void tileHomeShowsAndOpensEveryTileAndButton() throws Exception {
		// setup() runs the lifecycle through resume and makes the window visible, so the isShown
		// checks in opens can pass.
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		for (Object[] row : TILES) {
			opens(home, row, true);
		}
		for (Object[] row : BUTTONS2) {
			opens(home, row, false);
		}
		// The logged-in pass reuses the same view id. Since the row lists no pairs, the
		// PersonalCenter Intent must carry no extras.
		SpUtils.setString(home, "user_guid", "u-1001");
		opens(home, new Object[] { R.id.linWode, "我的", PersonalCenter.class, "个人中心" }, false);
	}

	@Test
	public void circleHomeShowsAndOpensEveryButton() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, MainActivity1.class);
		// Puts a single running task, whose top activity is MainActivity1, into the shadow
		// ActivityManager before the activity is built.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
		for (Object[] row : CIRCLE) {
			opens(home, row, true);
		}
		for (Object[] row : BUTTONS1) {
			opens(home, row, false);
		}
		SpUtils.setString(home, "user_guid", "u-1001");
		opens(home, new Object[] { R.id.main_but_login, "我的", PersonalCenter.class, "个人中心" }, false);
	}

	/** Checks the view is shown with its label, touches (down, up) or clicks it, checks the Intent and starts its screen from it. */
	private static void opens(Activity home, Object[] row, boolean touch) throws Exception {
		String label = (String) row[1];
		// A null id means the button was built in code, so it is looked up by its text inside
		// R.id.addRelative.
		View view = row[0] != null ? home.findViewById((Integer) row[0]) : button(home, label);
		assertTrue(label, view.isShown());
		// An ImageButton has no text of its own, so the label is looked for among the texts of its
		// parent and siblings.
		assertTrue(label, texts(view instanceof ImageButton ? (View) view.getParent() : view).contains(label));
		if (touch) {
			long t = SystemClock.uptimeMillis();
			// Down and up share the down time t, and up comes 50 ms later at the same point (1,
			// 1). Idling the main looper then runs whatever the touch handling posted before the
			// started Intent is read.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			view.performClick();
		}
		// Takes the oldest recorded start, so each row reads only its own Intent. If nothing was
		// started this is null and the next line fails.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(label, ((Class<?>) row[2]).getName(), intent.getComponent().getClassName());
		int extras = 0;
		// Reads pairs from index 4 on and counts them. For example, an 8-element MyWebView row
		// checks indexes 4/5 and 6/7, giving extras = 2, so the Intent's bundle must hold exactly
		// two entries and any extra the row does not list fails the test.
		for (int i = 4; i < row.length; i += 2, extras++) {
			assertEquals(label + " " + row[i], row[i + 1], intent.getStringExtra((String) row[i]));
		}
		assertEquals(label, extras, intent.getExtras() == null ? 0 : intent.getExtras().size());
		if (row[2] == NewPolitics.class) {
			return; // an ActivityGroup: Robolectric can't start it (DESIGN.md)
		}
		// Builds the target from the captured Intent, so it sees the same extras the home screen
		// sent.
		Activity screen = Robolectric.buildActivity(((Class<?>) row[2]).asSubclass(Activity.class), intent).setup().get();
		assertTrue(label, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).isShown());
		// The title is searched for in every shown text of the whole decor view, the title bar
		// included.
		if (row[3] != null) {
			assertTrue(label + " shows " + row[3], texts(screen.getWindow().getDecorView()).contains(row[3]));
		}
	}

	/**
	 * Looks only at the direct children of addRelative and returns the first Button whose text
	 * equals the label. It throws if none matches.
	 */
	private static Button button(Activity home, String label) {
		ViewGroup circle = home.findViewById(R.id.addRelative);
		for (int i = 0; i < circle.getChildCount(); i++) {
			if (circle.getChildAt(i) instanceof Button && label.equals(((Button) circle.getChildAt(i)).getText().toString())) {
				return (Button) circle.getChildAt(i);
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Collects texts depth-first, parent before children. A view that is not shown adds nothing,
	 * and neither does any view under it.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}
}
