package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.fenlerix.android.fragment.WriteLetter;
import com.fenlerix.android.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/** The department directory: no screen of the app places it, so a bare FragmentActivity hosts it. */
public class WriteLetterTest extends MailboxCase {

	private static FragmentActivity host() {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		Constants.CONTEXT = host;
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WriteLetter()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void departmentOpensTheLetterFormAddressedToIt() throws Exception {
		FragmentActivity host = host();
		ExpandableListView list = (ExpandableListView) host.findViewById(R.id.listview_department);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		list.performItemClick(null, 9, 0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(WirteLetterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("wirteletter", intent.getStringExtra("Mark"));
		WirteLetterActivity form = Robolectric.buildActivity(WirteLetterActivity.class, intent).setup().get();
		waitUntil(() -> ((EditText) form.findViewById(R.id.recvunit)).getText().toString().equals("三里河街道办事处"));
	}

	@Test
	public void failedLoadIsSaid() throws Exception {
		server.stop();
		host();
		assertEquals("获取数据失败！", waitForToast());
	}
}
