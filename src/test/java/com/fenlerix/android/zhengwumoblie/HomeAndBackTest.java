/*
 * Checks navigation from home and launcher screens. The home control finishes every screen above
 * the launcher, and a single Back press on each of the four home screens shows a "press again"
 * toast without closing the screen.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.cordova.webview.CordovaWebviewActivity;
import com.fenlerix.android.cordova.webview.ZhengJiCordovaActivity;
import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class HomeAndBackTest extends AppTest {

	@Test
	public void homeClosesEveryScreenDownToTheLauncher() throws Exception {
		// The chain launcher → personal centre → my questions is built from the intents each tap
		// starts. The user guid is saved first, since the personal centre tap is made as a
		// logged-in user.
		MainActivity2 launcher = Robolectric.buildActivity(MainActivity2.class).setup().get();
		SpUtils.setString(launcher, "user_guid", "u-1001");
		launcher.findViewById(R.id.linWode).performClick();
		PersonalCenter centre = Robolectric.buildActivity(PersonalCenter.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.linMyQuestion).performClick();
		MyQuestionActivity questions = Robolectric.buildActivity(MyQuestionActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
		questions.findViewById(R.id.gohome).performClick();
		// Home finishes both screens above the launcher and leaves the launcher running.
		assertTrue(questions.isFinishing() && centre.isFinishing());
		assertFalse(launcher.isFinishing());
	}

	/** One Back only on each screen: a second one within 2 s ends the process. */
	@Test
	public void oneBackOnAHomeScreenAsksForASecond() throws Exception {
		UpdateCheckTest.topTask();
		for (Class<? extends Activity> home : Arrays.asList(MainActivity2.class, MainActivity1.class, ZhengJiCordovaActivity.class,
				CordovaWebviewActivity.class)) {
			ShadowToast.reset();
			Activity screen = Robolectric.buildActivity(home).setup().get();
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The screen's class name is the assertion message, so a failure shows which home
			// screen did not ask for a second Back.
			assertEquals(home.getSimpleName(), "再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
	}
}
