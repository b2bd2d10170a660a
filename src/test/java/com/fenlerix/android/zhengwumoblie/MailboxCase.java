package com.fenlerix.android.zhengwumoblie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenlerix.android.AppTest;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.Constants;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.MailboxService;

/** The mailbox screens' tests: the app's statics cleared, letters added to the store, list rows read. */
abstract class MailboxCase extends AppTest {

	/**
	 * These are statics that outlive an activity. Left set, a letter screen, a tab's dept and
	 * title, or a progress dialog would carry from one test into the next.
	 */
	@Before
	public void clearMailboxStatics() {
		GovermentEmail.writeletter = null;
		WirteLetterActivity1.wirteLetterActivity1 = null;
		Constants.TabDeptID = Constants.TabCurTitle = null;
		ProgressDialogUtils.dismissProgressDialog();
	}

	/** Adds public letters 测试信件01.. by a writer ("" anonymous), dated April 2015 (after the seed's), ten a day. */
	void addLetters(int count, String userGuid) {
		// Guids are "t-" + writer + i, so the 20th of u-1001 is t-u-100120. Minute = i and day = 1
		// + i/10: i=9 is 04-01 08:09, i=16 is 04-02 08:16. Above 59 the minute field is out of
		// range.
		for (int i = 1; i <= count; i++) {
			MailboxService.Letter letter = new MailboxService.Letter();
			letter.guid = "t-" + userGuid + i;
			letter.title = String.format("测试信件%02d", i);
			letter.writer = "测试";
			letter.userGuid = userGuid;
			letter.dept = "交通运输局";
			letter.date = String.format("2015-04-%02d 08:%02d:00", 1 + i / 10, i);
			letter.open = true;
			letter.seekCode = letter.respDate = letter.respContent = "";
			letter.content = "测试内容";
			server.mailbox.letters.add(letter);
		}
	}

	/**
	 * Extras come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
	 */
	static <T extends Activity> T start(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The list's rows, without its header and footer. */
	static ListAdapter rows(ListView list) {
		// Expects the adapter to be a HeaderViewListAdapter. Null until the list has one.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static int count(ListView list) {
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	/**
	 * Each row item is a map whose "title" is read.
	 */
	static String title(ListView list, int row) {
		return (String) ((Map<?, ?>) rows(list).getItem(row)).get("title");
	}

	/** Enter in a search box that has the focus (Robolectric's activity reports its focus only when told). */
	static void enter(EditText box) {
		box.requestFocus();
		shadowOf((Activity) box.getContext()).setCurrentFocus(box);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}
}
