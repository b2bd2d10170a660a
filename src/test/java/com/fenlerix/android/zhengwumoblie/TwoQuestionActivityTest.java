/*
 * Tests follow-up questions on mailbox letters, reusing EmailMessageActivityTest's letters L1 and
 * L4 and its helpers. ask opens a letter's public detail, taps the follow-up button, checks that
 * the LIN extra says whether the current user wrote the letter, and builds the form from that
 * intent. The writer's form needs no query code, while any other user must give both content and
 * the letter's correct query code before the server stores the follow-up.
 */
package com.fenlerix.android.zhengwumoblie;

import static com.fenlerix.android.zhengwumoblie.EmailMessageActivityTest.L1;
import static com.fenlerix.android.zhengwumoblie.EmailMessageActivityTest.L4;
import static com.fenlerix.android.zhengwumoblie.EmailMessageActivityTest.open;
import static com.fenlerix.android.zhengwumoblie.EmailMessageActivityTest.tap;
import static com.fenlerix.android.zhengwumoblie.EmailMessageActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenlerix.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class TwoQuestionActivityTest extends AppTest {

	/** Taps "继续提问" on the letter's detail and starts the follow-up form it asks for. */
	private static TwoQuestionActivity ask(String guid, boolean writer) throws Exception {
		EmailMessageActivity detail = open(guid, "公开");
		detail.findViewById(R.id.twoquestion).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(TwoQuestionActivity.class.getName(), intent.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing LIN extra fails this
		// check instead of passing by chance.
		assertEquals(writer, intent.getBooleanExtra("LIN", !writer));
		return Robolectric.buildActivity(TwoQuestionActivity.class, intent).setup().get();
	}

	@Test
	public void writerAsksAgainAndTheDetailShowsIt() throws Exception {
		// Logging in as u-1001 makes this user the writer of L4, so the form opens in writer mode.
		EmailMessageActivityTest.login("u-1001");
		TwoQuestionActivity form = ask(L4, true);
		// Each texts piece ends with a newline, so the three join as title, writer and department,
		// one per line.
		assertEquals("学校周边交通拥堵\n赵先生\n教育局\n", texts(form.findViewById(R.id.text_title))
				+ texts(form.findViewById(R.id.text_filefrom)) + texts(form.findViewById(R.id.text_dutyperson)));
		// The writer's form hides the query code row.
		assertEquals(View.GONE, form.findViewById(R.id.lin_seekcode).getVisibility());
		((EditText) form.findViewById(R.id.edit_content)).setText("值守人员这周又不见了。");
		assertEquals("提问成功", tap(form.findViewById(R.id.putquestion)));
		assertTrue(form.isFinishing());

		EmailMessageActivity detail = open(L4, "公开");
		String followUps = texts(detail.findViewById(R.id.linputquestion));
		// The new follow-up is listed as the third question on the letter.
		assertTrue(followUps, followUps.contains("第3次提问\n发件时间：\n"));
		assertTrue(followUps, followUps.contains("信件内容\n值守人员这周又不见了。\n答复部门：\n教育局\n"));
		// 未答复时不能再问
		assertEquals("对不起，您上次的提问内容还未答复，不能继续提问.", tap(detail.findViewById(R.id.twoquestion)));
		// The refused follow-up starts no form.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void anotherUserNeedsContentAndTheLettersQueryCode() throws Exception {
		// No one is logged in, so the form opens for another user.
		TwoQuestionActivity form = ask(L1, false);
		View put = form.findViewById(R.id.putquestion);
		// Checks run in order: content first, then query code present, then the code matching the
		// letter.
		assertEquals("提问内容不能为空", tap(put));
		((EditText) form.findViewById(R.id.edit_content)).setText("夜里十点后又不亮了。");
		assertEquals("查询码不能为空", tap(put));
		((EditText) form.findViewById(R.id.edit_seekcode)).setText("120934");
		assertEquals("查询码错误", tap(put));
		// A wrong code stores nothing on the server and keeps the form open for another try.
		assertTrue(server.mailbox.find(L1).followUps.isEmpty());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.edit_seekcode)).setText("483920");
		assertEquals("提问成功", tap(put));
		// Each follow-up entry is an array whose second element holds the question text.
		assertEquals("夜里十点后又不亮了。", server.mailbox.find(L1).followUps.get(0)[1]);
	}
}
