package com.fenlerix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the stand-in server for each test; the app's URLs reach it through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background web calls post their results to it). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds of idle plus a 20 ms sleep, about 10 s in all, before the test fails.
		for (int i = 0; i < 500; i++) {
			// Idles before checking, so a result that is already posted counts without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Waits for a toast and returns its text. */
	protected static String waitForToast() throws Exception {
		// A toast shown before this call also satisfies it, because only the latest toast is
		// checked.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
