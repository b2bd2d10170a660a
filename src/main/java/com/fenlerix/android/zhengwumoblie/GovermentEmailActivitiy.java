/*
 * Shows a paged, searchable list of letters fetched from a SOAP web service, and opens a letter or
 * the compose screen when tapped. onCreate sets page to 1 and pageSize to 20 and starts the first
 * load. GetServerData sends page, pageSize and the current search key, and its callback passes the
 * returned XML string to ShowServerData. ShowServerData parses each element into a row map,
 * replaces or extends mListData, and decides whether the footer may load more. Search, clearing
 * the box and pull-down reset page to 1 and replace the rows, while the footer raises page and
 * appends. page, sreachByKey and mListData are shared by all these paths, so page must be set
 * before GetServerData is called.
 */
package com.fenlerix.android.zhengwumoblie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerix.android.adapter.ReplyLetterAdapter;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.PullToLoadDataListView;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.bean.ClearEditText;
import com.fenlerix.android.utils.SysExitUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

public class GovermentEmailActivitiy extends Activity implements View.OnClickListener {

    private LinearLayout linBack;

    private ImageButton butWriteEmail;

    private PullToLoadDataListView listViewControl;

    /**
     * Rows shown in the list, each a map with the keys guid, title, interviewroomname, begintime
     * and status. The adapter is built on this same list, so it is cleared or appended in place
     * and never reassigned.
     */
    private ArrayList<HashMap<String, Object>> mListData;

    /**
     * page is the 1-based page that the next request asks for. pageSize stays at 20 from onCreate
     * and also drives the has-more test in ShowServerData.
     */
    private int page, pageSize;

    /**
     * Search key sent with every request, where empty means no filter. It changes only on Enter or
     * when the box is cleared.
     */
    private String sreachByKey = "";

    /**
     * Built on the first load that parses, then reused, so later loads only call
     * notifyDataSetChanged.
     */
    private ReplyLetterAdapter mListAdapter = null;

    // 过滤编辑框
    private ClearEditText edit_osition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.govermentemailactivity);
        page = 1;
        pageSize = 20;
        mListData = new ArrayList<HashMap<String, Object>>();
        // Registered with SysExitUtil here and removed again on the back button and in onDestroy.
        SysExitUtil.AddActivity(this);
        InitView();
        // The dialog is closed either at the end of ShowServerData or in a failure branch of the
        // callback.
        ProgressDialogUtils.showProgressDialog(this, "正在加载数据……");
        GetServerData(false, false);// 加载服务器数据
    }

    /**
     * 初始化控件
     */
    private void InitView() {
        linBack = (LinearLayout) findViewById(R.id.linback);
        linBack.setOnClickListener(this);
        butWriteEmail = (ImageButton) findViewById(R.id.writeEmail);
        butWriteEmail.setOnClickListener(this);
        listViewControl = (PullToLoadDataListView) findViewById(R.id.pullsreachListView);
        // One listener object serves the footer, row taps and pull-down, and all three read or
        // change page and mListData.
        ListViewOperationListener listListener = new ListViewOperationListener();
        listViewControl.setOnBottomListener(listListener);
        listViewControl.setOnItemClickListener(listListener);
        listViewControl.setOnDropDownListener(listListener);
        // 搜索控制
        edit_osition = (ClearEditText) findViewById(R.id.letter_filter_edit);
        edit_osition.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence data,
                                      int start, int before, int count) {
                // Typing alone changes nothing; a search takes the key on Enter. Clearing the box
                // reloads the full first page at once.
                if (data.toString().equals("")) {
                    sreachByKey = "";
                    page = 1;
                    // clearLocal is true, so the filtered rows are replaced by the unfiltered
                    // first page and not added after them.
                    GetServerData(true, false);// 加载服务器数据
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 软键盘回车搜索
        edit_osition.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener returns false so the text box still gets the
                // key; both down and up events match, so one press can send two requests.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sreachByKey = edit_osition.getText().toString();
                    page = 1;
                    // The soft keyboard is hidden through the window token of the view that has
                    // focus, before the request is sent.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                                                       .getWindowToken(),
                                                               InputMethodManager.HIDE_NOT_ALWAYS);
                    GetServerData(true, false);// 加载服务器数据
                }
                return false;
            }
        });
    }

    /**
     * 获取服务器数据
     */
    private void GetServerData(final boolean clearLocal,
                               final boolean refresh) {

        // clearLocal true replaces the list with the response and false appends to it. refresh
        // true marks a pull-down load whose header must be closed. page and sreachByKey are read
        // here, when the call is built, and the result arrives later in the callback.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("pageIndex", String.valueOf(page));
        properties.put("pageSize", String.valueOf(pageSize));
        properties.put("searchKey", sreachByKey);
        WebServiceHelper.callWebService("http://govmail.example/JZProjectWebService/WebService/ZFXXWebService.asmx", "GetAllQAListByPage",
                                       properties, new WebServiceHelper.WebServiceCallBack() {
                @Override
                public void callBack(SoapObject result) {
                    if (result != null) {
                        String Result = result
                                .getProperty("GetAllQAListByPageResult").toString();
                        // Only the GetAllQAListByPageResult property is used. The text anyType{}
                        // is handled like a null result: the dialog is closed and a failure toast
                        // is shown.
                        if (!Result.equals("anyType{}")) {
                            ShowServerData(Result, clearLocal, refresh);
                        } else {
                            if (ProgressDialogUtils.isShow())
                                ProgressDialogUtils.dismissProgressDialog();
                            Toast.makeText(GovermentEmailActivitiy.this, "加载数据失败",
                                           Toast.LENGTH_SHORT).show();
                            // A failed load-more goes back to the page on screen, and the header
                            // and footer leave their loading state so the user can try again.
                            if (!clearLocal && page > 1)
                                page--;
                            listViewControl.onBottomComplete();
                            if (refresh)
                                listViewControl.onDropDownComplete();
                        }
                    } else {
                        if (ProgressDialogUtils.isShow())
                            ProgressDialogUtils.dismissProgressDialog();
                        Toast.makeText(GovermentEmailActivitiy.this, "加载数据失败",
                                       Toast.LENGTH_SHORT).show();
                        if (!clearLocal && page > 1)
                            page--;
                        // The footer is reset in both failure branches, and the header only when a
                        // pull-down started the load.
                        listViewControl.onBottomComplete();
                        if (refresh)
                            listViewControl.onDropDownComplete();
                    }
                }
            });
    }

    /**
     * 加载列表
     */
    private void ShowServerData(String result, boolean clearLocal,
                                boolean refresh) {
        try {
            // The list is cleared before parsing, so a search or pull-down result replaces the old
            // rows instead of following them.
            if (clearLocal)
                mListData.clear();
            HashMap<String, Object> itemData = null;
            InputStream InputStreamXml = new ByteArrayInputStream(
                    result.getBytes("UTF-8"));
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(InputStreamXml, "UTF-8");
            // A flat pull loop builds the rows. An element start tag opens a new row map, each
            // attribute tag fills one key chosen by its id attribute, and the element end tag
            // appends the row. Attributes with any other id are skipped.
            int event = pullParser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:

                    if ("element".equals(pullParser.getName())) {
                        itemData = new HashMap<String, Object>();
                    }
                    if ("attribute".equals(pullParser.getName())) {

                        if ((pullParser.getAttributeValue(null, "id")).equals("GUID")) {
                            // nextText returns the tag's text and leaves the parser on its end
                            // tag, so the next() at the bottom of the loop moves past it.
                            itemData.put("guid", pullParser.nextText());
                        } else if ((pullParser.getAttributeValue(null, "id")).equals("Title")) {
                            itemData.put("title", pullParser.nextText());
                        } else if ((pullParser.getAttributeValue(null, "id")).equals("DutyPerson")) {
                            // DutyPerson and RespDate are stored under the keys interviewroomname
                            // and begintime. Of all the keys, onItemClick reads only guid and
                            // status.
                            itemData.put("interviewroomname",
                                         pullParser.nextText());
                        } else if ((pullParser.getAttributeValue(null, "id")).equals("RespDate")) {
                            itemData.put("begintime", pullParser.nextText());
                        } else if ((pullParser.getAttributeValue(null, "id")).equals("IsSecret")) {
                            // The IsSecret text is kept as status and passed to
                            // EmailMessageActivity when the row is tapped.
                            itemData.put("status",
                                         pullParser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("element".equals(pullParser.getName())) {
                        mListData.add(itemData);
                    }
                    break;

                }
                event = pullParser.next();
            }
            // Example with pageSize 20 and page 3: a full set is 60 rows, so 55 rows means the
            // last page came back short and the footer is turned off. Exactly 60 rows leaves it
            // on.
            if (mListData.size() < pageSize * page) {
                listViewControl.setHasMore(false);// 没有更多数据，隐藏加载更多
                listViewControl.onBottomComplete();
            } else {
                listViewControl.setHasMore(true);
                listViewControl.onBottomComplete();
            }
            // The adapter is created once with mListData; every later load only tells it that the
            // shared list changed.
            if (mListAdapter == null) {
                mListAdapter = new ReplyLetterAdapter(
                        GovermentEmailActivitiy.this, mListData);
                listViewControl.setAdapter(mListAdapter);
            } else
                mListAdapter.notifyDataSetChanged();
            // Only a pull-down load closes the header and stamps it with month-day hour:minute.
            // Time counts months from 0, hence the +1. Minutes are not padded, so 9:05 shows as
            // 9:5.
            if (refresh) {
                listViewControl.onDropDownComplete("加载完成！");
                Time now = new Time();
                now.setToNow();
                listViewControl.setHeaderSecondText("最后更新于 "
                                                            + (now.month + 1) + "-"
                                                            + now.monthDay + " " + now.hour
                                                            + ":" + now.minute);
            }
        } catch (Exception e) {
            // Parse and encoding errors are only logged here.
            e.printStackTrace();
        }
        // This step is outside the try, so the dialog is closed even when parsing threw.
        if (ProgressDialogUtils.isShow())
            ProgressDialogUtils.dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.linback:
            // The activity is removed from SysExitUtil before finishing, and onDestroy removes it
            // again.
            SysExitUtil.RemoveActivity(this);
            finish();
            break;
        case R.id.writeEmail:
            // Opens the compose screen without any extras.
            intent = new Intent(GovermentEmailActivitiy.this,
                                WirteLetterActivity1.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysExitUtil.RemoveActivity(this);
    }

    private class ListViewOperationListener implements
            PullToLoadDataListView.OnDropDownListener,
            AdapterView.OnItemClickListener, View.OnClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Row positions are one ahead of the mListData index, so the row is read at position -
            // 1.
            Intent intent = new Intent(GovermentEmailActivitiy.this,
                                       EmailMessageActivity.class);
            // Both extras are read with toString, so the tapped row must hold guid and status
            // values.
            intent.putExtra("letterguid",
                            mListData.get(position - 1).get("guid").toString());
            intent.putExtra("status",
                            mListData.get(position - 1).get("status").toString());
            startActivity(intent);
        }

        @Override
        public void onDropDown() {
            // Pull-down goes back to page 1 and replaces the list (clearLocal true), and refresh
            // true closes the header afterwards.
            page = 1;
            GetServerData(true, true);// 加载服务器数据
        }

        // 底部加载更多
        @Override
        public void onClick(View view) {

            // page is raised before the request; a failed load-more lowers it again.
            page++;
            // clearLocal false keeps the rows already shown and adds the new page after them.
            // refresh false because no header is open.
            GetServerData(false, false);// 加载服务器数据

        }
    }
}
