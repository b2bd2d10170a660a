/*
 * Checks the letter detail screen: how a public letter shows its parts and attachments, how a
 * private letter asks for its query code, and how rating works. The static helpers are shared with
 * the other mailbox tests: open builds the screen the way the letter lists do and waits for the
 * progress dialog to close, tap clicks a view and returns the resulting toast, and texts flattens
 * a view tree into lines. The user guid saved in preferences decides whether the reader counts as
 * the letter's writer, so login must run before open.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class EmailMessageActivityTest extends AppTest {
	/** Public, replied, with an attachment; written by u-1001, query code 483920. */
	static final String L1 = "a1f3c2d0-0001-4c1e-9a10-000000000001";
	/** Private, written by u-1002, query code 771205. */
	static final String L2 = "a1f3c2d0-0002-4c1e-9a10-000000000002";
	/** Public, with an answered follow-up, an attachment and a rating of 4; written by u-1001. */
	static final String L4 = "a1f3c2d0-0004-4c1e-9a10-000000000004";

	/**
	 * Saves the guid under "user_guid" in the app's preferences. The private-letter and rating
	 * checks show that a matching writer skips the query code.
	 */
	static void login(String userGuid) {
		SpUtils.setString(RuntimeEnvironment.getApplication(), "user_guid", userGuid);
	}

	/** Opens a letter as the letter lists do and waits until it has loaded. */
	static EmailMessageActivity open(String guid, String status) throws Exception {
		// Carries the same two extras, letterguid and status, that the list screens' item clicks
		// put on their intents.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailMessageActivity.class)
				.putExtra("letterguid", guid).putExtra("status", status);
		EmailMessageActivity activity = Robolectric.buildActivity(EmailMessageActivity.class, intent).setup().get();
		// The screen shows a progress dialog while it loads, so its closing marks the letter as
		// loaded.
		waitUntil(() -> !ProgressDialogUtils.isShow());
		return activity;
	}

	/** Taps a view and returns the toast it leads to. */
	static String tap(View view) throws Exception {
		// Clearing earlier toasts first means the toast returned belongs to this tap.
		ShadowToast.reset();
		view.performClick();
		return waitForToast();
	}

	/** All texts under a view, one a line. */
	static String texts(View view) {
		// TextView includes buttons and edit boxes, so their texts are collected too, each
		// followed by a newline.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		// The instanceof check sits in the loop condition, so a view that is neither a TextView
		// nor a ViewGroup contributes an empty string. Children are visited depth-first in child
		// order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/**
	 * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
	 */
	private static int shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void publicLetterShowsItsPartsAndOpensAnAttachment() throws Exception {
		EmailMessageActivity activity = open(L4, "公开");
		// lin_emian is the letter body; it is visible here because the letter is public and needs
		// no query code.
		assertEquals(View.VISIBLE, shown(activity, R.id.lin_emian));
		assertEquals("学校周边交通拥堵\n赵先生\n2015-01-20 07:45:00\n每天早上学校门口接送车辆太多，希望增加交警疏导。\n教育局\n"
				+ "2015-01-22 16:30:00\n已与交警部门协调，上学时段增派警力疏导。\n",
				texts(activity.findViewById(R.id.letter_title)) + texts(activity.findViewById(R.id.letterfrom))
						+ texts(activity.findViewById(R.id.fromdate)) + texts(activity.findViewById(R.id.content))
						+ texts(activity.findViewById(R.id.dutyperson)) + texts(activity.findViewById(R.id.respdate))
						+ texts(activity.findViewById(R.id.respcontent)));
		// 追问的答复部门取答复人
		assertEquals("第2次提问\n发件时间：\n2015-01-25 08:00:00\n信件内容\n疏导只持续了两天，现在又拥堵了。\n答复部门：\n市交警大队\n"
				+ "答复时间：\n2015-01-27 09:00:00\n答复信息\n已建立长效机制，每个上学日安排专人值守。\n",
				texts(activity.findViewById(R.id.linputquestion)));
		// L4 has one attachment, so the attachment panel shows and its list holds that file's
		// name.
		assertEquals(View.VISIBLE, shown(activity, R.id.linaccessory));
		ListView accessory = (ListView) activity.findViewById(R.id.accessory);
		assertEquals("协调会议纪要.pdf\n", texts(accessory));
		// Tapping an attachment opens its server URL with ACTION_VIEW instead of downloading it
		// inside the app.
		shadowOf(accessory).performItemClick(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://govmail.example/upload/2015/01/jiyao.pdf", view.getDataString());
	}

	@Test
	public void privateLetterAsksAnotherUserForItsQueryCode() throws Exception {
		// u-1001 wrote L1 and L4 but not L2, so L2 stays hidden and asks for its code.
		login("u-1001");
		EmailMessageActivity activity = open(L2, "不公开");
		assertEquals(View.GONE, shown(activity, R.id.lin_emian));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.questiondialogprompt), texts(dialog.findViewById(R.id.textPrompt)).trim());
		View put = dialog.findViewById(R.id.putaccesscode);
		// An empty code is refused before any check against the letter, and the dialog stays open.
		assertEquals("查询码不能为空", tap(put));
		((EditText) dialog.findViewById(R.id.edit_accesscode)).setText("000000");
		assertEquals("查询码错误", tap(put));
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, shown(activity, R.id.lin_emian));
		((EditText) dialog.findViewById(R.id.edit_accesscode)).setText("771205");
		// 771205 is L2's query code. Once it is accepted the body appears and the dialog closes.
		put.performClick();
		waitUntil(() -> shown(activity, R.id.lin_emian) == View.VISIBLE);
		assertFalse(dialog.isShowing());
		assertEquals("小区供暖温度不达标\n", texts(activity.findViewById(R.id.letter_title)));

		// Closing the code dialog without a code finishes the screen instead of leaving an empty
		// letter.
		EmailMessageActivity closed = open(L2, "不公开");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogclose).performClick();
		assertTrue(closed.isFinishing());

		// As L2's writer, u-1002 sees the body at once with no dialog.
		login("u-1002");
		assertEquals(View.VISIBLE, shown(open(L2, "不公开"), R.id.lin_emian));
	}

	/** Opens a letter's rating form. */
	private static EmailMessageActivity rating(String guid) throws Exception {
		EmailMessageActivity activity = open(guid, "公开");
		activity.findViewById(R.id.lin_oncomment).performClick();
		waitUntil(() -> shown(activity, R.id.lin_comment) == View.VISIBLE);
		return activity;
	}

	@Test
	public void writerRatesStraightAway() throws Exception {
		login("u-1001");
		EmailMessageActivity activity = rating(L1);
		// The writer gets no code box, so the score goes straight to the server.
		assertEquals(View.GONE, shown(activity, R.id.seekcode));
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(3);
		assertEquals("评论成功", tap(activity.findViewById(R.id.putscroe)));
		// The score set on the bar, 3, is what the server stores as the letter's degree.
		assertEquals(3, server.mailbox.find(L1).degree);
	}

	@Test
	public void anotherUserRatesWithTheQueryCode() throws Exception {
		EmailMessageActivity activity = rating(L1);
		// No writer is logged in here, so the code box is shown and must hold L1's query code,
		// 483920.
		assertEquals(View.VISIBLE, shown(activity, R.id.seekcode));
		View put = activity.findViewById(R.id.putscroe);
		assertEquals("请输入验证码", tap(put));
		setText(activity, R.id.seekcode, "000000");
		assertEquals("验证码不正确", tap(put));
		// A wrong code stores nothing, so the degree is still 0.
		assertEquals(0, server.mailbox.find(L1).degree);
		setText(activity, R.id.seekcode, "483920");
		assertEquals("评论成功", tap(put));
		// The bar was never touched, so the stored score is the bar's starting value, 5.
		assertEquals(5, server.mailbox.find(L1).degree);
	}

	@Test
	public void zeroScoreIsRefused() throws Exception {
		login("u-1001");
		EmailMessageActivity activity = rating(L1);
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(0);
		// A score of 0 is refused with a toast, and nothing is stored.
		assertEquals("评论不能为0分", tap(activity.findViewById(R.id.putscroe)));
		assertEquals(0, server.mailbox.find(L1).degree);
	}

	@Test
	public void ratedLetterShowsItsScoreReadOnly() throws Exception {
		// L4 already has a score of 4, so the bar only displays it, and both the submit button and
		// the code box are hidden.
		EmailMessageActivity activity = rating(L4);
		RatingBar bar = (RatingBar) activity.findViewById(R.id.ratingBar);
		assertTrue(bar.isIndicator());
		assertEquals(4f, bar.getRating(), 0f);
		assertTrue(texts(activity.findViewById(R.id.text_rating)).contains("4分"));
		assertEquals(View.GONE, shown(activity, R.id.putscroe));
		assertEquals(View.GONE, shown(activity, R.id.seekcode));
	}
}
