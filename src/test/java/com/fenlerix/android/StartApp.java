/*
 * Launches one activity under Robolectric for manual inspection. The steps run in a fixed order:
 * start StandInServer on the port property (default 18080), fake the running task, store the -Dsp
 * settings through SpUtils, and build the Intent with -Dextras. The activity is then set up and
 * given time for background work before its visible texts are printed and its decor view is drawn
 * to a PNG.
 */
package com.fenlerix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Collections;

import standin.StandInServer;

/**
 * The app's start: runs an activity in Robolectric with the stand-in server, prints the texts it
 * shows and writes a picture of it to target/start.png. The launcher by default; -Dstart=CLASS
 * starts another one, -Dextras=key=value,key=value gives its Intent extras, -Dsp=key=value,...
 * stored settings first (e.g. -Dsp=user_guid=u-1001 to start logged in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(Integer.getInteger("port", 18080)).start();
		String name = System.getProperty("start", "com.fenlerix.android.zhengwumoblie.MainActivity2");
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		Context ctx = RuntimeEnvironment.getApplication();
		// Makes ActivityManager report a single running task whose top activity is the class being
		// started.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, cls);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Each comma-separated pair is split at its first '=', so a value may contain '=' but not
		// ','. For example, a=b=c stores key a with value b=c. Entries without '=', including the
		// empty default, are skipped.
		for (String pref : System.getProperty("sp", "").split(",")) {
			if (pref.contains("=")) {
				SpUtils.setString(ctx, pref.substring(0, pref.indexOf('=')), pref.substring(pref.indexOf('=') + 1));
			}
		}
		Intent intent = new Intent(ctx, cls);
		// Parsed the same way as the settings, and every extra is put as a String.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Results of background calls are posted to the main looper, so 100 rounds of idling with
		// 20 ms sleeps give them about two seconds to arrive.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name);
		printTexts(root);
		// The bitmap takes the decor view's size after layout. NATIVE graphics mode makes the draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== picture: target/start.png");
		server.stop();
	}

	/**
	 * Walks the tree depth-first and stops at any view that is not shown, so texts inside hidden
	 * parents are skipped. Non-empty TextView texts print in child order.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
