/*
 * Paged list of interviews from a web service. onCreate requests page 1, and reaching the bottom
 * requests the next page. Each reply's XML is parsed into PoliticsBean objects in beans and
 * display maps in mListData, which grow in step, and then the adapter is refreshed. page records
 * the last page that loaded. Loading more stops once fewer rows are held than full pages would
 * give.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenlerix.android.adapter.ListItemAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.bean.PoliticsBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * 网上问政（网络问政第 0 页）：全部访谈及其状态（未开始、进行中、已结束），每页 20 条，
 * 底部加载更多，点一条打开它的访谈实录。
 */
public class WZ_Activity extends Activity {
	private PullToLoadDataListView listView;
	private ListItemAdapter adapter;
	/**
	 * beans and mListData gain one entry per parsed element, in the same order. A row position in
	 * the list therefore indexes the matching bean for the click handler.
	 */
	private ArrayList<PoliticsBean> beans = new ArrayList<PoliticsBean>();
	private ArrayList<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set only when a reply arrives, so after a failed request the next bottom trigger asks for
	 * the same page again.
	 */
	private int page = 0;// 已加载的页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wz_activity);
		listView = (PullToLoadDataListView) findViewById(R.id.wz_list);
		adapter = new ListItemAdapter(this, mListData);
		listView.setAdapter(adapter);
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServerLoadData(page + 1);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoliticsBean bean = beans.get(position);
				Intent intent = new Intent(WZ_Activity.this, QuestionAndAnswerActivity.class);
				intent.putExtra("guid", bean.GetGuid());
				intent.putExtra("guestname", bean.GetGuestName());
				intent.putExtra("title", bean.GetTitle());
				intent.putExtra("questionid", "2");
				startActivity(intent);
			}
		});
		ServerLoadData(1);
	}

	private void ServerLoadData(final int pageIndex) {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("userCode", "WX");
		properties.put("searchKey", "");
		properties.put("pageIndex", String.valueOf(pageIndex));
		// The page size of 20 here must match the 20 in the more-rows check below.
		properties.put("pageSize", "20");
		WebServiceHelper.callWebService("http://interview.example/WebService/WebService.asmx", "GetInterviewsBySearchKey", properties, new WebServiceHelper.WebServiceCallBack() {
			@Override
			public void callBack(SoapObject result) {
				if (result == null) {
					Toast.makeText(WZ_Activity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
				} else {
					// Worked example: after page 2 with 40 rows, 40 >= 40, so more loading is
					// allowed. If page 3 then adds 5 rows, 45 < 60 and loading stops.
					page = pageIndex;
					ShowServerData(result.getProperty("GetInterviewsBySearchKeyResult").toString());
					// 不满一页即没有更多
					listView.setHasMore(beans.size() >= page * 20);
				}
				// onBottomComplete runs on both success and failure, so the list leaves its
				// loading state either way.
				listView.onBottomComplete();
			}
		});
	}

	private void ShowServerData(String result) {
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(result));
			PoliticsBean bean = null;
			// An element start creates a bean, and each attribute sets the field named by its id.
			// The element end adds the bean and a display map. Attributes with unknown ids are
			// skipped without reading their text.
			for (int type = pullParser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = pullParser.next()) {
				String name = pullParser.getName();
				if (type == XmlPullParser.START_TAG && "element".equals(name)) {
					bean = new PoliticsBean();
				} else if (type == XmlPullParser.START_TAG && "attribute".equals(name)) {
					String id = pullParser.getAttributeValue(null, "id");
					if (id.equals("guid")) {
						bean.SetGuid(pullParser.nextText());
					} else if (id.equals("title")) {
						bean.SetTitle(pullParser.nextText());
					} else if (id.equals("guestname")) {
						bean.SetGuestName(pullParser.nextText());
					} else if (id.equals("interviewroomname")) {
						bean.SetInterViewRoomName(pullParser.nextText());
					} else if (id.equals("begintime")) {
						bean.SetBeginTime(pullParser.nextText());
					} else if (id.equals("endtime")) {
						bean.SetEndGTime(pullParser.nextText());
					} else if (id.equals("status")) {
						bean.SetStatus(pullParser.nextText());
					}
				} else if (type == XmlPullParser.END_TAG && "element".equals(name)) {
					beans.add(bean);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("title", bean.GetTitle());
					item.put("interviewroomname", bean.GetInterViewRoomName());
					item.put("begintime", bean.GetBeginTime());
					item.put("status", bean.getStatus());
					mListData.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter refreshes even after a parse error, so the rows appended before the error
		// are shown.
		adapter.updateListView(mListData);
	}
}
