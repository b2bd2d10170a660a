/*
 * Checks ListViewControl against the mailbox service of StandInServer. The listener pages through
 * GetAllQAListByPage two rows at a time and turns the XML into one map per row, showing each row's
 * Title. showList loads page 1 before every test. The tests cover load-more, refresh, failed loads
 * keeping rows and texts, recovery after a failed first load, and row taps.
 */
package com.fenlerix.android.appframework.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.android.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.xmlpull.v1.XmlPullParser;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;
import standin.MailboxService;
import standin.StandInServer;

public class ListViewControlTest extends AppTest {
	private Activity activity;
	private ListViewControl control;
	private int page;

	/** A caller's listener: pages of two public letters, each row a map of its attributes. */
	private final ListViewControl.WebServiceInteractionListener listener = new ListViewControl.WebServiceInteractionListener() {
		@Override
		public void prepareWebServiceMethod(ListViewControl.WebServiceInvokeDescription wsiw) {
			// Any request code other than LOADMORE, such as a first load or a refresh, restarts at
			// page 1. After one footer tap the pages requested are 1 then 2.
			page = wsiw.requestCode == ListViewControl.ListViewControlOperation.LOADMORE.getValue() ? page + 1 : 1;
			wsiw.url = "http://govmail.example/JZProjectWebService/WebService/ZFXXWebService.asmx";
			wsiw.methodName = "GetAllQAListByPage";
			wsiw.parameters.put("pageIndex", String.valueOf(page));
			wsiw.parameters.put("pageSize", "2");
			wsiw.parameters.put("searchKey", "");
		}

		@Override
		public List<Serializable> afterInvokeWebService(SoapObject soapResult, String json, int requestCode) {
			List<Serializable> rows = new ArrayList<Serializable>();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(json));
				HashMap<String, String> row = null;
				// The json argument carries XML here. Each element start tag opens a new row map,
				// and each attribute tag puts its id attribute as the key and its text as the
				// value, for example key Title.
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e == XmlPullParser.START_TAG && parser.getName().equals("element")) {
						row = new HashMap<String, String>();
						rows.add(row);
					} else if (e == XmlPullParser.START_TAG && parser.getName().equals("attribute")) {
						row.put(parser.getAttributeValue(null, "id"), parser.nextText());
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return rows;
		}

		@Override
		public View renderListViewItem(List<Serializable> data, int position, View convertView, ViewGroup parent, int requestCode) {
			TextView view = new TextView(activity);
			view.setText(((HashMap<?, ?>) data.get(position)).get("Title").toString());
			return view;
		}
	};

	@Before
	public void showList() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		control = new ListViewControl(activity, true);
		control.setWebServiceInteractionListener(listener);
		control.setClickItemTargetActivity(Activity.class);
		activity.setContentView(control);
		control.initLoadData();
		waitUntil(() -> control.getListData().size() == 2);
	}

	private String title(int index) {
		return ((HashMap<?, ?>) control.getListData().get(index)).get("Title").toString();
	}

	@Test
	public void loadsMoreAndRefreshes() throws Exception {
		assertEquals("公交站台缺少遮雨棚", title(0));
		assertEquals("胶州湾大道路灯不亮", title(1));

		// A footer tap is a LOADMORE, so page 2 is appended and rows 0 and 1 stay in place.
		control.findViewById(R.id.drop_down_list_footer_button).performClick();
		waitUntil(() -> control.getListData().size() == 4);
		assertEquals("胶州湾大道路灯不亮", title(1));
		assertEquals("菜市场占道经营", title(2));

		// Changes one stored letter's reply date before refreshing. The refreshed list must shrink
		// back to two rows, since refresh asks for page 1 again, and must start with a different
		// title.
		MailboxService.Letter letter = server.mailbox.find("a1f3c2d0-0002-4c1e-9a10-000000000002");
		letter.respDate = "2015-03-06 09:00:00";
		control.onDropDown();
		waitUntil(() -> control.getListData().size() == 2);
		assertEquals("小区供暖温度不达标", title(0));
		// After a successful refresh, the header's second line shows the time of the last update.
		TextView second = (TextView) control.findViewById(R.id.drop_down_list_header_second_text);
		assertTrue(second.getText().toString().startsWith("最后更新于 "));
	}

	@Test
	public void failedLoadKeepsTheListAndSaysSo() throws Exception {
		// With the server stopped the refresh fails. The two rows already shown must remain, and
		// the header must return to its idle text.
		server.stop();
		control.onDropDown();
		assertEquals("获取数据失败！", waitForToast());
		assertEquals(2, control.getListData().size());
		assertEquals("下拉刷新", ((TextView) control.findViewById(R.id.drop_down_list_header_default_text)).getText().toString());

		TextView footer = (TextView) control.findViewById(R.id.drop_down_list_footer_button);
		// Load-more fails as well. The footer is waited on until it is enabled again, which marks
		// the end of the attempt, and the row count must still be 2.
		footer.performClick();
		waitUntil(() -> footer.isEnabled());
		assertEquals("加载更多数据", footer.getText().toString());
		assertEquals(2, control.getListData().size());
	}

	@Test
	public void refreshAfterAFailedFirstLoadShowsTheRows() throws Exception {
		server.stop();
		// A new control whose first load fails; the toast marks that the attempt has finished.
		ListViewControl fresh = new ListViewControl(activity, true);
		fresh.setWebServiceInteractionListener(listener);
		activity.setContentView(fresh);
		fresh.initLoadData();
		waitForToast();

		server = new StandInServer(0).start();
		fresh.onDropDown();
		waitUntil(() -> fresh.getListData().size() == 2);
		// The adapter count must equal the two data rows plus the header and footer views, so the
		// rows are really shown and not only stored.
		assertEquals(2 + fresh.getHeaderViewsCount() + fresh.getFooterViewsCount(), fresh.getAdapter().getCount());
	}

	@Test
	public void rowTapOpensTargetWithItsData() {
		// Item position 2 maps to data row 1 and position 1 to row 0, an offset of one header. The
		// Intent carries that row under ListViewControl_IntentTransferDataName.
		control.performItemClick(null, 2, 2);
		ShadowActivity shadow = shadowOf(activity);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(control.getListData().get(1), intent.getSerializableExtra(ListViewControl.ListViewControl_IntentTransferDataName));

		control.setBackFromTargetForResult(true);
		// With setBackFromTargetForResult(true) the tap starts the target for a result, and the
		// request code here equals the tapped position, 1.
		control.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		assertEquals(1, forResult.requestCode);
		assertEquals(control.getListData().get(0), forResult.intent.getSerializableExtra(ListViewControl.ListViewControl_IntentTransferDataName));
	}
}
