/*
 * Tests the feedback screen against the messages stored by the test server. send starts the
 * screen, types the text and presses send. A normal message must be stored and acknowledged, and
 * the screen must close one second later, not at once. An empty message must be refused on the
 * spot. Whitespace only, or a stopped server, must give a failure toast and leave the screen open.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.fenlerix.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class OpinionFeedbackActivityTest extends AppTest {

	private OpinionFeedbackActivity send(String text) throws Exception {
		OpinionFeedbackActivity activity = Robolectric.setupActivity(OpinionFeedbackActivity.class);
		((EditText) activity.findViewById(R.id.editContent)).setText(text);
		activity.findViewById(R.id.send).performClick();
		return activity;
	}

	@Test
	public void sendsFeedbackAndCloses() throws Exception {
		OpinionFeedbackActivity activity = send("路灯坏了]]>请修");
		assertEquals("反馈信息提交成功", waitForToast());
		assertEquals(1, server.feedback.messages.size());
		// The stored message carries "]]>" as "]]]]><![CDATA[>", the usual way of splitting a
		// CDATA section around that sequence, so the typed text must not end the CDATA section
		// early.
		assertTrue(server.feedback.messages.get(0).contains("路灯坏了]]]]><![CDATA[>请修"));
		assertFalse(activity.isFinishing());
		// Advances the main looper's clock by one second, which is when the screen must start
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		send("");
		assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
		// Waits and then idles before checking the store, so that a send wrongly made in the
		// background would have time to show up.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.feedback.messages.isEmpty());
	}

	@Test
	public void refusedOrFailedSendShowsFailure() throws Exception {
		// Three spaces pass the screen's empty check, but the send must report failure and store
		// nothing.
		OpinionFeedbackActivity activity = send("   ");
		assertEquals("反馈信息提交失败", waitForToast());
		assertTrue(server.feedback.messages.isEmpty());
		server.stop();
		ShadowToast.reset();
		activity.findViewById(R.id.send).performClick();
		assertEquals("反馈信息提交失败", waitForToast());
		// Two seconds of looper time show that a failed send does not close the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(activity.isFinishing());
	}
}
