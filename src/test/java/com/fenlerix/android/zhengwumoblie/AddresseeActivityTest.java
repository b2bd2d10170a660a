/*
 * Checks the department picker screen. It loads departments from the test server into two groups,
 * shows only the first group expanded, and writes the picked department's name into the write
 * form's recvunit field before finishing. It also checks that the back control finishes the picker
 * and that a failed load shows a toast.
 */
package com.fenlerix.android.zhengwumoblie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class AddresseeActivityTest extends MailboxCase {

	@Test
	public void departmentsByGroupAndTheChoiceGoesToTheWriteScreen() throws Exception {
		// The write form is started first because the test reads the chosen department's name back
		// from its recvunit field.
		WirteLetterActivity1 form = start(WirteLetterActivity1.class);
		AddresseeActivity activity = start(AddresseeActivity.class);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listview_department);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals("市直部门|7|镇（街道）|3", groups.getGroup(0) + "|" + groups.getChildrenCount(0) + "|" + groups.getGroup(1) + "|"
				+ groups.getChildrenCount(1));
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		// 展开第二组，点其中的中云街道办事处
		list.performItemClick(null, 8, 0);
		// Flat positions count groups and visible children: group 0 is at 0 and its 7 children are
		// at 1 to 7, so group 1 is at 8. Once group 1 is expanded, its children are at 9, 10 and
		// 11, so 10 is its second child.
		list.performItemClick(null, 10, 0);
		waitUntil(() -> ((EditText) form.findViewById(R.id.recvunit)).getText().toString().equals("中云街道办事处"));
		assertTrue(activity.isFinishing());

		AddresseeActivity back = start(AddresseeActivity.class);
		back.findViewById(R.id.linback).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void failedLoadIsSaid() throws Exception {
		server.stop();
		start(AddresseeActivity.class);
		assertEquals("获取数据失败！", waitForToast());
	}
}
