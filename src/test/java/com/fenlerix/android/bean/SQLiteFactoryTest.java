/*
 * Checks the subscription table in SQLiteFactory. Two saved rows must come back in the order
 * saved, each with its column name, guid and position id. Deleting by position id "0" must leave
 * the other row, read back through a new SQLiteFactory over the same application context.
 */
package com.fenlerix.android.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteFactoryTest {

	@Test
	public void savesListsAndDeletesSubscriptions() {
		SQLiteFactory db = new SQLiteFactory(RuntimeEnvironment.getApplication());
		db.SaveDingyueMessage("政务要闻", "0", "guid-zwyw");
		db.SaveDingyueMessage("公告公示", "3", "guid-gggs");
		List<DingyueMessage> rows = db.GetDingYUeMesg();
		assertEquals(2, rows.size());
		assertEquals("公告公示", rows.get(1).GetColumns());
		assertEquals("guid-gggs", rows.get(1).GetColumnsGuid());
		assertEquals("3", rows.get(1).GetPositionId());
		db.DelDingyueMessageByItemId("0");
		rows = new SQLiteFactory(RuntimeEnvironment.getApplication()).GetDingYUeMesg();
		assertEquals(1, rows.size());
		assertEquals("公告公示", rows.get(0).GetColumns());
	}
}
