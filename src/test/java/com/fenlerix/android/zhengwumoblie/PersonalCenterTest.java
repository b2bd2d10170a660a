/*
 * Drives the personal-centre screen under Robolectric against the test server that AppTest
 * provides. It checks the user details shown from stored settings, the avatar download and cache
 * clearing, the push switch the server keeps for each device and user pair, and logout. Every test
 * builds the screen through open, which sets the phone's device id and stores settings before the
 * activity starts, then waits for the progress dialog to close so the first push-state answer has
 * arrived. Push records are read back from server.notification.devices under a key made of the
 * device id and the user guid joined by a bar.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.Constants;
import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;
import standin.NotificationService;

public class PersonalCenterTest extends AppTest {
	/**
	 * Device id reported by the shadow TelephonyManager; it is also the first half of every server
	 * key that device() looks up.
	 */
	private static final String DEVICE = "860000000000001";

	/** Opens the personal centre on a phone with the device id, the given settings stored; waits for the push state. */
	private static PersonalCenter open(String deviceId, String... settings) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Set before the activity is built so the screen sees this id when it starts; one test
		// passes an empty string for a phone without a device id.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		// settings is read as key, value pairs, so "user_guid", "u-1001" stores u-1001 under
		// user_guid; an odd count would index past the end on the last key.
		for (int i = 0; i < settings.length; i += 2) {
			SpUtils.setString(ctx, settings[i], settings[i + 1]);
		}
		PersonalCenter screen = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		// The hidden progress dialog marks the push-state request as finished; without this wait
		// the checkbox could be asserted before the server answered.
		waitUntil(() -> !ProgressDialogUtils.isShow());
		return screen;
	}

	private static String text(PersonalCenter screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Flips the push switch and waits for the server's answer. */
	private static void flip(CheckBox push) throws Exception {
		push.performClick();
		waitUntil(() -> !ProgressDialogUtils.isShow());
	}

	private NotificationService.Device device(String user) {
		// Builds a key such as DEVICE|u-1001 and yields null while the server holds no record for
		// that device and user.
		return server.notification.devices.get(DEVICE + "|" + user);
	}

	@Test
	public void showsTheUserWithTheServersAvatarAndClearsTheCache() throws Exception {
		// An empty page under GovernmentMobile/web gives cache clearing a second directory to
		// remove besides the bitmap cache.
		File root = Environment.getExternalStorageDirectory();
		File web = new File(root, "GovernmentMobile/web/page.html");
		web.getParentFile().mkdirs();
		web.createNewFile();
		// user_email is stored empty, so the email row falls back to the not-set text.
		PersonalCenter screen = open(DEVICE, "user_guid", "u-1001", "nick_name", "王先生", "user_phone", "13800000000",
				"user_email", "", "user_headpic", "http://login.city-portal.example/upload/head/u-1001.png");
		assertEquals("王先生", text(screen, R.id.username));
		assertEquals("电话：13800000000", text(screen, R.id.userphone));
		assertEquals("信箱：未设置", text(screen, R.id.useremail));
		ImageView avatar = (ImageView) screen.findViewById(R.id.userPic);
		// The avatar is fetched asynchronously, so the test waits until a BitmapDrawable replaces
		// the placeholder before measuring it.
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		File bitmaps = new File(root, "GovernmentMobile/Bitmap");
		assertEquals(1, bitmaps.list().length);// BitmapUtils 的磁盘缓存

		screen.findViewById(R.id.Linclean).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除文档缓存吗？", ((TextView) ask.findViewById(R.id.dialogtip)).getText().toString());
		// Cancelling must leave both cache locations in place; idling the main looper first runs
		// anything the click posted.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bitmaps.exists() && web.exists());
		screen.findViewById(R.id.Linclean).performClick();
		// Confirming removes both the Bitmap directory and the whole web directory, not just the
		// files inside them.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bitmaps.exists());
		assertFalse(web.getParentFile().exists());
	}

	@Test
	public void pushSwitchIsKeptByTheServerPerDeviceAndUser() throws Exception {
		PersonalCenter screen = open(DEVICE, "user_guid", "u-1001");
		CheckBox push = (CheckBox) screen.findViewById(R.id.checkboxmsg);
		// A user with no server record starts with push off.
		assertFalse(push.isChecked());
		flip(push);
		assertTrue(device("u-1001").push);
		// Finishing this instance lets the next open build a fresh screen that reads push state
		// only from the server.
		screen.finish();

		// No settings are passed, so u-1001 stays as the stored user and the ticked state can only
		// come from the server record.
		push = (CheckBox) open(DEVICE).findViewById(R.id.checkboxmsg);
		waitUntil(push::isChecked);
		Thread.sleep(200);// 打开时再登记一次设备，推送不变
		// The sleep and idle give that second registration time to land, so a registration that
		// reset push would show up in the next assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(push.isChecked() && device("u-1001").push);
		flip(push);
		assertFalse(push.isChecked() || device("u-1001").push);

		// A second user on the same device gets a separate record that starts off, and turning it
		// on leaves u-1001's record off.
		push = (CheckBox) open(DEVICE, "user_guid", "u-1002").findViewById(R.id.checkboxmsg);
		assertFalse(push.isChecked());
		flip(push);
		assertTrue(device("u-1002").push);
		assertFalse(device("u-1001").push);
	}

	@Test
	public void pushIsRefusedWithoutALoginAndFlippedBackWhenTheServerRefuses() throws Exception {
		// An empty user guid counts as not logged in: the click is undone locally and nothing is
		// sent to the server.
		CheckBox push = (CheckBox) open(DEVICE, "user_guid", "").findViewById(R.id.checkboxmsg);
		push.performClick();
		assertEquals("登录之后才能开启消息推送", ShadowToast.getTextOfLatestToast());
		assertFalse(push.isChecked());
		assertTrue(server.notification.devices.isEmpty());

		// Clears the login toast so the next toast check cannot match it.
		ShadowToast.reset();
		push = (CheckBox) open("", "user_guid", "u-1001").findViewById(R.id.checkboxmsg);// 没有设备号：服务器不登记
		flip(push);
		// With no device id the server registers nothing and the screen reports failure and
		// unticks the switch.
		assertEquals("消息推送操作失败", waitForToast());
		assertFalse(push.isChecked());
		assertTrue(server.notification.devices.isEmpty());
	}

	@Test
	public void defaultAvatarRowsAndLogout() throws Exception {
		Constants.MOBILEONLYMARK = null;// 从方块首页进入时没有设置
		PersonalCenter screen = open(DEVICE, "user_guid", "u-1001", "nick_name", "王先生");
		ImageView avatar = (ImageView) screen.findViewById(R.id.userPic);
		// With no user_headpic stored, the avatar keeps the android_logo background.
		assertEquals(R.drawable.android_logo, shadowOf(avatar.getBackground()).getCreatedFromResId());
		assertEquals("电话：未设置", text(screen, R.id.userphone));
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i], and
		// getNextStartedActivity consumes each intent so every pass sees only its own.
		int[] rows = { R.id.linMyQuestion, R.id.linMyEmail, R.id.LinShouCang, R.id.LinDingYue, R.id.LinOpinionFeedback,
				R.id.LinVersionInfo };
		Class<?>[] screens = { MyQuestionActivity.class, MyEmailActivity.class, MyFavoritesActivity.class, MySubscribeActivity.class,
				OpinionFeedbackActivity.class, VersionInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			screen.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		// Logout finishes the screen and clears the stored guid and nickname, while the server is
		// told asynchronously; hence the wait for the record before checking login is false.
		screen.findViewById(R.id.user_logout).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("", SpUtils.getString(screen, "user_guid", ""));
		assertEquals("", SpUtils.getString(screen, "nick_name", ""));
		waitUntil(() -> device("u-1001") != null);
		assertFalse(device("u-1001").login);
	}
}
