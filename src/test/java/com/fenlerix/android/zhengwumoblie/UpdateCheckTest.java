/*
 * Walks the update check each screen runs at start against a server publishing a newer version:
 * accepting and downloading, declining, an equal version, no network and a missing package. The
 * dialog path goes through waitForAsk, the accept tap, a progress dialog or a notification, then
 * waitForInstall, which compares the downloaded file byte for byte with stubs/update.apk. open
 * resets the shadow dialog and toast state, so each screen's checks see only what that screen
 * showed.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.cordova.webview.CordovaWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/** The update check at the start of both home screens and of CordovaWebviewActivity (the server publishes 1.0.7). */
public class UpdateCheckTest extends AppTest {
	/**
	 * Screens in the order the loops open them; each opens only after the previous one's checks
	 * pass.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MainActivity2.class, MainActivity1.class,
			CordovaWebviewActivity.class);

	@Before
	public void setUp() {
		// Runs before every test because the circle home consults the task list when it starts.
		topTask();
	}

	/** The circle home reads the top task, as on a phone. */
	static void topTask() {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, MainActivity1.class);
		// The shadow ActivityManager reports this single task as the only running one.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Starts the screen: each checks for a new version at its start. */
	private static Activity open(Class<? extends Activity> screen) throws Exception {
		// After the reset getLatestAlertDialog returns null until this screen shows a dialog,
		// which the same-version loop relies on.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the button click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog waitForAsk() throws Exception {
		// The version check answers asynchronously, so the dialog appears some time after start.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("新版本提醒", shadowOf(ask).getTitle());
		return ask;
	}

	/** The downloaded apk is the server's, and the screen hands it to the installer. */
	private static void waitForInstall(Activity screen, String apkName) throws Exception {
		// peek leaves the intent in place while waiting; getNext then consumes it.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent's data is a file path whose name differs per screen.
		File apk = new File(install.getData().getPath());
		assertEquals(apkName, apk.getName());
		assertArrayEquals(Files.readAllBytes(new File("stubs/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	/** Progress in a dialog, closed at the end. */
	private static void downloadWithDialog(Activity screen, String message, String apkName) throws Exception {
		AlertDialog ask = waitForAsk();
		assertEquals(message, shadowOf(ask).getMessage());
		tap(ask, AlertDialog.BUTTON_POSITIVE);
		// The progress dialog is captured right after accepting, while the download is still
		// running.
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progtessBar);
		waitForInstall(screen, apkName);
		// Idling after the install intent lets the posted dismissal run; progress above zero shows
		// the bar was updated during the download.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.getProgress() > 0);
		assertTrue(shadowOf(progress).hasBeenDismissed());
	}

	@Test
	public void tileHomeDownloadsTheNewVersionWithAProgressDialog() throws Exception {
		downloadWithDialog(open(MainActivity2.class), "下载青岛政务网最新版本", "青岛政务网.apk");
	}

	@Test
	public void cordovaScreenDownloadsTheNewVersionWhenAsked() throws Exception {
		downloadWithDialog(open(CordovaWebviewActivity.class), "请下载最新版本", "胶州政务.apk");
	}

	@Test
	public void circleHomeDownloadsTheNewVersionWithANotification() throws Exception {
		Activity home = open(MainActivity1.class);
		AlertDialog ask = waitForAsk();
		assertEquals("下载新青岛政务网最新版本", shadowOf(ask).getMessage());
		tap(ask, AlertDialog.BUTTON_POSITIVE);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The circle home reports progress in a notification under downNotiID with a custom layout
		// rather than a dialog.
		Notification notification = shadowOf(nm).getNotification(MainActivity1.downNotiID);
		assertEquals(R.layout.step_2_notification, notification.contentView.getLayoutId());
		waitForInstall(home, "新青岛政务网.apk");
		// The same notification is updated to show the download finished.
		waitUntil(() -> "下载完成".equals(shadowOf(nm).getNotification(MainActivity1.downNotiID).extras
				.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void cancelSameVersionAndNoNetworkOnEachScreen() throws Exception {
		for (Class<? extends Activity> screen : SCREENS) {
			open(screen);
			AlertDialog ask = waitForAsk();
			// Declining closes the dialog and starts no download.
			tap(ask, AlertDialog.BUTTON_NEGATIVE);
			assertFalse(screen.getSimpleName(), ask.isShowing());
		}
		// With the server publishing 1.0.6 no screen asks to update.
		server.update.version = "1.0.6";
		for (Class<? extends Activity> screen : SCREENS) {
			open(screen);
			// Nothing signals that the check finished, so a fixed pause and an idle stand in
			// before asserting no dialog appeared.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(screen.getSimpleName(), ShadowAlertDialog.getLatestAlertDialog());
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network each screen shows the network error toast as soon as it starts,
		// so no wait is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : SCREENS) {
			open(screen);
			assertEquals(screen.getSimpleName(), "网络异常", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void failedDownloadShowsFailureOnEachScreen() throws Exception {
		// The published package name points at a file the server does not have, so every download
		// fails.
		server.update.apkFile = "gone.apk";// 发布的安装包不在服务器上
		for (Class<? extends Activity> screen : SCREENS) {
			open(screen);
			tap(waitForAsk(), AlertDialog.BUTTON_POSITIVE);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertEquals(screen.getSimpleName(), "下载失败", waitForToast());
			// The progress dialog is closed once the failure is reported.
			assertFalse(progress.isShowing());
		}
	}
}
