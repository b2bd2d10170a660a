/*
 * Hosts a WebView that shows the URL and title passed in the starting Intent, and checks every
 * link the page navigates to. When the last path segment is a numeric name ending in html or htm,
 * it fetches that article's details over SOAP and enables a popup menu for saving the article as a
 * favorite or sharing it. Office and PDF links are queued with the system DownloadManager. Each
 * navigation overwrites the shared fields book_url, url_name, url_num and url_index, and the
 * favorite and share actions read them later. Pages talk back through two JavaScript bridges,
 * "handler" for the heading and "stub" for closing or taking over back navigation. The hardware
 * back key and the on-screen back control follow the same steps.
 */
package com.fenlerix.android.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.adapter.ActionItem;
import com.fenlerix.android.adapter.TitlePopup;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.utils.ProgressDialogUtils;
import com.fenlerix.android.utils.NetworkUtils;
import com.fenlerix.android.utils.SpUtils;
import com.fenlerix.android.utils.SysExitUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

import fenlerix.mobile.governmentwebsite.jiaozhou.R;

/**
 * Also acts as the click listener for the back area, the menu button and the category button that
 * InitView wires up.
 */
public class MyWebView extends Activity implements View.OnClickListener {
    private WebView webview;
    private String web_url;
    /**
     * Replaced on every menu-button click by initPopupData(String), so the instances created while
     * navigating are never the ones shown.
     */
    private TitlePopup titlePopup;
    /**
     * False while an article page has been detected; a back step sets it to true again and clears
     * url_name.
     */
    private boolean bpop;
    private String url_name;
    /**
     * Controls whether the metadata callback may show the menu button. A back step sets it to
     * false, so a callback that arrives after leaving the article leaves the button hidden.
     */
    private boolean bool_pop = true;
    /**
     * URL of the latest navigation. It is read by the favorite XML, the share text, the download
     * request and the "?appback=1" check.
     */
    private String book_url = "";
    private String guid = "";
    private String title = "";
    private String summary = "";
    private String publishdate = "";
    /**
     * Split of url_name at its first dot. For ".../123.html" url_name is "123.html", url_num is
     * "123" and url_index is "html".
     */
    private String url_num = "";
    private String url_index = "";
    private String web_title;
    private int flag = 0;
    /**
     * Set to true by the page through stub.HtmlCanTransfer. While it is true, back runs the page's
     * own webgoback() instead of stepping through WebView history.
     */
    private boolean htmCanTransfer = false;

    private LinearLayout lin_back;
    private Button but_youshangcaidan;
    private Button but_fenlei;
    private TextView text_title;
    private TitlePopup newsFenLeiPopup;

    /**
     * Optional heading that replaces the intent title for the three news titles.
     */
    private String wx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Intent intent = getIntent();
        web_url = intent.getStringExtra("WEBURL");
        web_title = intent.getStringExtra("WEBTITLE");
        bpop = true;
        url_name = "";
        SysExitUtil.AddActivity(this);

        // Only warns; the page load below still goes ahead.
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        }
        // Must run before the code below, because it assigns text_title and the buttons and starts
        // loading web_url.
        InitView();
        if (web_title.equals("信息公开") || web_title.equals("政务新闻") || web_title.equals("最新公文")) {
            wx = intent.getStringExtra("XT");
            // A non-empty "XT" extra overrides the heading set in InitView.
            if (wx != null && !wx.equals("")) {
                text_title.setText(wx);
            }
            book_url = web_url;
            url_name = web_url.substring(web_url.lastIndexOf("/") + 1, web_url.length());

            if (url_name.length() > 0) {
                if (url_name.contains(".")) {
                    url_num = url_name.substring(0, url_name.indexOf("."));
                    url_index = url_name.substring(url_name.indexOf(".") + 1, url_name.length());
                }
            } else {
                // finish() does not return, but with an empty url_name the article test below
                // fails, so nothing else runs.
                finish();
            }

            // Article test: "456.htm" passes, while "index.html" fails because IsNumeric("index")
            // is false.
            if (url_name.length() > 0 && IsNumeric(url_num) && (url_index.equalsIgnoreCase("html") || url_index.equalsIgnoreCase("htm"))) {
                bool_pop = true;
                but_youshangcaidan.setBackgroundDrawable(getResources().getDrawable(R.drawable.youshangcaidan1));
                // Asynchronous; guid, title, summary and publishdate are filled in when the
                // response arrives.
                WebFavoritesArticles();
                titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titlePopup.setItemOnClickListener(onitemclick);
                bpop = false;
                but_fenlei.setVisibility(View.GONE);
            }
        }
        // Favorites entries carry the article details in extras, so nothing is fetched for them.
        if (web_title.equals("我的收藏")) {
            but_youshangcaidan.setVisibility(View.VISIBLE);
            but_youshangcaidan.setBackgroundDrawable(getResources().getDrawable(R.drawable.youshangcaidan1));
            guid = getIntent().getStringExtra("guid");
            book_url = web_url;
            title = getIntent().getStringExtra("mtitle");
            summary = getIntent().getStringExtra("summary");
            publishdate = getIntent().getStringExtra("publishdate");
        }

    }


    private void InitView() {
        webview = (WebView) findViewById(R.id.email_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        // Exposes HandlerTitle as window.handler, which onPageFinished calls to push the page
        // heading.
        webview.addJavascriptInterface(new HandlerTitle(), "handler");
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself.
                boolean ret = false;
                book_url = url;
                url_name = url.substring(url.lastIndexOf("/") + 1, url.length());
                url_index = "";// 无后缀的链接不沿用上一个链接的后缀

                // url_num is not reset when there is no dot, but the cleared url_index still keeps
                // a stale number from passing the article test.
                if (url_name.length() > 0 && url_name.contains(".")) {
                    url_num = url_name.substring(0, url_name.indexOf("."));
                    url_index = url_name.substring(url_name.indexOf(".") + 1, url_name.length());
                    // Strips a query string: "789.html?appback=1" gives url_index "html".
                    if (url_index.indexOf("?") > 0) {
                        url_index = url_index.substring(0, url_index.indexOf("?"));
                    }
                }
                // Same test as in onCreate; each article navigation starts a new metadata request
                // and a fresh popup.
                if (url_name.length() > 0 && IsNumeric(url_num) && (url_index.equalsIgnoreCase("html") || url_index.equalsIgnoreCase("htm"))) {
                    flag++;
                    bool_pop = true;
                    but_youshangcaidan.setBackgroundDrawable(getResources().getDrawable(R.drawable.youshangcaidan1));
                    WebFavoritesArticles();
                    titlePopup = new TitlePopup(MyWebView.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titlePopup.setItemOnClickListener(onitemclick);
                    bpop = false;
                    but_fenlei.setVisibility(View.GONE);
                }

                // Document suffixes are saved under url_name in the public Downloads folder. The
                // method does not return here, so the remaining checks still run.
                if (url_index.equalsIgnoreCase("doc") || url_index.equalsIgnoreCase("xls") || url_index.equalsIgnoreCase("xlsx") || url_index.equalsIgnoreCase("docx") || url_index.equalsIgnoreCase("pdf")) {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(book_url));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url_name);
                    request.setVisibleInDownloadsUi(true);
                    request.setTitle(url_name);
                    request.setDescription(url_name);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    downloadManager.enqueue(request);
                }

                // Matching URLs go to an external VIEW intent and the WebView does not load them.
                // If no app can handle the intent, the exception is only logged and true is still
                // returned.
                if (book_url.contains("http://bsfw.qingdao.gov.cn/rcservice")) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(book_url));
                    try {
                        startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                htmCanTransfer = false;// 新页面由页面自己处理返回时须再次声明
                // A null hit-test result makes this code load the URL explicitly and report it as
                // handled; otherwise the WebView loads it.
                WebView.HitTestResult result = view.getHitTestResult();
                if (null == result) {
                    view.loadUrl(url);
                    ret = true;
                }

                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reads the value of the element with id columnName and passes it to handler.show.
                // If the page has no such element, the script throws and the heading stays
                // unchanged.
                view.loadUrl("javascript:window.handler.show(document.getElementById('columnName').value);");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });

        webview.loadUrl(web_url);

        webview.setWebChromeClient(new WebChromeClient());
        // Exposes JavaScriptObj as window.stub, giving the page GoBack and HtmlCanTransfer.
        webview.addJavascriptInterface(new JavaScriptObj(), "stub");

        lin_back = (LinearLayout) findViewById(R.id.lin_back);
        lin_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.web_title);
        // Initial heading; onCreate may replace it with the XT extra, and handler message 1 may
        // replace it with the page's column name.
        text_title.setText(web_title);

        but_youshangcaidan = (Button) findViewById(R.id.youshangcaidan);
        but_youshangcaidan.setOnClickListener(this);
        but_fenlei = (Button) findViewById(R.id.fenlei);
        but_fenlei.setOnClickListener(this);
    }

    // Escapes a value for use as XML element text; null stays the literal "null"
    private static String escapeXml(String s) {
        return s == null ? "null" : TextUtils.htmlEncode(s);
    }

    /**
     * Builds an XML record of article id, user id, title and URL, with each value escaped, and
     * sends it to the favorites service. The outcome is passed to handler as a what 0 message,
     * which shows a toast. Only a result of exactly "1" counts as success.
     */
    private void AddCollectDataInfo() {
        ProgressDialogUtils.showProgressDialog(this, "正在添加收藏...");
        String strXML = "<root><elements des=\"收藏信息\">";
        strXML = strXML + "<element id=\"FileGuid\" des=\"文章ID\">" + escapeXml(guid) + "</element>";
        strXML = strXML + "<element id=\"AdGuid\" des=\"用户ID\">" + escapeXml(SpUtils.getString(this, "user_guid", "")) + "</element>";
        strXML = strXML + "<element id=\"fileTitle\" des=\"文章标题\">" + escapeXml(title) + "</element>";
        strXML = strXML + "<element id=\"FileUrl\" des=\"文章路径\">" + escapeXml(book_url) + "</element>";
        strXML = strXML + "</elements></root>";

        HashMap<String, String> properties = new HashMap<>();
        properties.put("docXmlInfo", strXML);
        properties.put("usercode", "appmessage");
        WebServiceHelper.callWebService("http://203.0.113.1/messageNotification/WebService/MessageWebService.asmx", "AddCollectDataInfo", properties,
                new WebServiceHelper.WebServiceCallBack() {
                    @Override
                    public void callBack(SoapObject result) {
                        // Both a missing result and the empty-type markers count as failure.
                        if (null != result && !result.equals("anytype") && !result.equals("anyType")) {
                            String Result = result.getProperty("AddCollectDataInfoResult").toString();
                            if (Result.equals("anytype") || Result.equals("anyType") || Result.equals("")) {
                                Message msg = new Message();
                                msg.obj = "收藏失败";
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } else {
                                if (Result.equals("1")) {
                                    Message msg = new Message();
                                    msg.obj = "收藏成功";
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.obj = "收藏失败";
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            Message msg = new Message();
                            msg.obj = "收藏失败";
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }

                        // Closes the progress dialog opened at the start once any outcome has been
                        // posted.
                        if (ProgressDialogUtils.isShow()) ProgressDialogUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Returns true only for a non-empty string of ASCII digits: "123" gives true, "12a" and ""
     * give false.
     */
    public static boolean IsNumeric(String str) {
        if (str.equals("")) return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        boolean ret = true;
        // The order of checks is: the page handles back itself, then WebView history, then leaving
        // the activity.
        if (htmCanTransfer) {
            webview.loadUrl("javascript:webgoback()");
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            // Leaving an article page clears the article state set during navigation.
            if (!bpop) {
                url_name = "";
                but_youshangcaidan.setVisibility(View.GONE);
                bpop = true;

            }

            // The category button is hidden on article pages, so it is shown again for that title.
            if (web_title.equals("政务新闻")) {
                but_fenlei.setVisibility(View.VISIBLE);
            }


            // Stops a pending metadata callback from showing the menu button again.
            bool_pop = false;
            but_youshangcaidan.setVisibility(View.GONE);
            // For the "?appback=1" URL, the WebView steps back twice instead of once.
            if (!book_url.contains("?appback=1")) {
                webview.goBack();
            } else {
                webview.goBack();
                webview.goBack();
            }
        } else {
            // With no history left, the activity is unregistered and the default back handling
            // ends it.
            SysExitUtil.RemoveActivity(this);
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.youshangcaidan:
                // The popup is rebuilt on each click, so its first item always shows the favorite
                // label.
                initPopupData("收藏");
                titlePopup.show(v);
                break;
            case R.id.lin_back:
                // Mirrors onKeyDown's back steps, except that when no history is left it calls
                // finish() directly.
                if (htmCanTransfer) {
                    webview.loadUrl("javascript:webgoback()");
                } else if (webview.canGoBack()) {
                    if (!bpop) {
                        but_youshangcaidan.setVisibility(View.GONE);
                        bpop = true;
                        url_name = "";
                    }

                    if (web_title.equals("政务新闻")) {
                        but_fenlei.setVisibility(View.VISIBLE);
                    }


                    bool_pop = false;
                    but_youshangcaidan.setVisibility(View.GONE);
                    if (!book_url.contains("?appback=1")) {
                        webview.goBack();
                    } else {
                        webview.goBack();
                        webview.goBack();
                    }
                } else {
                    SysExitUtil.RemoveActivity(this);
                    finish();
                }
                break;
            case R.id.fenlei:
                // The category menu is only available under that one title.
                if (web_title.equals("政务新闻")) {
                    initPopupData();
                    newsFenLeiPopup.show(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Positions follow the order of addAction calls in initPopupData(String): 0 is favorite and 1
     * is share.
     */
    TitlePopup.OnItemOnClickListener onitemclick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            if (position == 0) {
                // Saving a favorite needs a stored, non-empty user_guid; otherwise a login hint
                // toast is shown.
                if (SpUtils.getString(MyWebView.this, "user_guid", "") != null && !SpUtils.getString(MyWebView.this, "user_guid", "").equals("")) {
                    AddCollectDataInfo();
                } else {
                    Toast.makeText(MyWebView.this, "请登录之后在收藏", Toast.LENGTH_SHORT).show();
                }
            } else if (position == 1) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the title from the last metadata fetch or intent, a newline,
                // and the current book_url.
                intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + book_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "分享"));
            }
        }
    };

    /**
     * Positions 0 to 3 match the four items added in initPopupData(). Each one opens
     * DingYueWebView with a fixed title and list URL and an empty GUID.
     */
    TitlePopup.OnItemOnClickListener Fonitemclick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            if (position == 0) {
                Intent intent = new Intent(MyWebView.this, DingYueWebView.class);
                intent.putExtra("GUID", "");
                intent.putExtra("WEBTITLE", "政务要闻");
                intent.putExtra("URL", "http://wx.qingdao.gov.cn/n172/n1530/n32936/index.html");
                startActivity(intent);
            } else if (position == 1) {
                Intent intent = new Intent(MyWebView.this, DingYueWebView.class);
                intent.putExtra("GUID", "");
                intent.putExtra("WEBTITLE", "图片新闻");
                intent.putExtra("URL", "http://wx.qingdao.gov.cn/n172/n1530/n3177360/index.html");
                startActivity(intent);
            } else if (position == 2) {
                Intent intent = new Intent(MyWebView.this, DingYueWebView.class);
                intent.putExtra("GUID", "");
                intent.putExtra("WEBTITLE", "区市动态");
                intent.putExtra("URL", "http://wx.qingdao.gov.cn/n172/n1530/n2856332/index.html");
                startActivity(intent);
            } else if (position == 3) {
                Intent intent = new Intent(MyWebView.this, DingYueWebView.class);
                intent.putExtra("GUID", "");
                intent.putExtra("WEBTITLE", "部门动态");
                intent.putExtra("URL", "http://wx.qingdao.gov.cn/n172/n1530/n32937/index.html");
                startActivity(intent);
            }
        }
    };

    private void initPopupData(String factory) {
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemclick);
        // The factory string becomes the first item, so it gets position 0 in onitemclick.
        titlePopup.addAction(new ActionItem(this, factory, R.drawable.shoucang));
        titlePopup.addAction(new ActionItem(this, "分享", R.drawable.share));
    }

    private void initPopupData() {
        newsFenLeiPopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newsFenLeiPopup.setItemOnClickListener(Fonitemclick);
        newsFenLeiPopup.addAction(new ActionItem(this, "政务要闻", R.drawable.tmyd));
        newsFenLeiPopup.addAction(new ActionItem(this, "图片新闻", R.drawable.tmyd));
        newsFenLeiPopup.addAction(new ActionItem(this, "区市动态", R.drawable.tmyd));
        newsFenLeiPopup.addAction(new ActionItem(this, "部门动态", R.drawable.tmyd));
    }

    /**
     * Created while the activity is constructed, so its messages run on that thread's looper. This
     * lets callbacks and JavaScript bridge calls change the UI through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // what 0 carries toast text from the favorite callback.
                    Toast.makeText(MyWebView.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // what 1 carries a page heading from HandlerTitle; an empty heading is
                    // ignored.
                    if (!msg.obj.toString().equals("")) {
                        text_title.setText((String) msg.obj);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Sends url_num as the article id to the document service and pulls guid, title, summary and
     * publishdate out of the XML reply. These fields are what the favorite and share actions later
     * use.
     */
    private void WebFavoritesArticles() {

        HashMap<String, String> properties = new HashMap<>();
        properties.put("strGuid", url_num);
        properties.put("userCode", "qdzww");
        WebServiceHelper.callWebService("http://203.0.113.2:9100/CMSMobileService/WebService/CMSCordovaService.asmx", "GetSiteDocumentInfo", properties,
                new WebServiceHelper.WebServiceCallBack() {
                    @Override
                    public void callBack(SoapObject result) {
                        if (null != result) {
                            String Result = result.getProperty("GetSiteDocumentInfoResult").toString();
                            // These markers mean the service returned no document, so the fields
                            // keep their earlier values.
                            if (!Result.equals("anytype") && !Result.equals("anyType{}")) {
                                try {
                                    // Shows the menu button only if no back step happened while
                                    // the request was pending.
                                    if (bool_pop) but_youshangcaidan.setVisibility(View.VISIBLE);
                                    XmlPullParser xmlPullParser = Xml.newPullParser();

                                    InputStream InputStreamXml = new ByteArrayInputStream(Result.getBytes("UTF-8"));
                                    xmlPullParser.setInput(InputStreamXml, "UTF-8");
                                    int eventType = xmlPullParser.getEventType();
                                    // getName() is null for events that are not tags, but it is
                                    // only compared inside START_TAG. nextText() reads the
                                    // element's text and moves to its end tag.
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        String nodeName = xmlPullParser.getName();
                                        switch (eventType) {
                                            case XmlPullParser.START_TAG:
                                                if (nodeName.equals("guid")) {
                                                    guid = xmlPullParser.nextText();
                                                } else if (nodeName.equals("title")) {
                                                    title = xmlPullParser.nextText();
                                                } else if (nodeName.equals("summary")) {
                                                    summary = xmlPullParser.nextText();
                                                } else if (nodeName.equals("publishdate")) {
                                                    publishdate = xmlPullParser.nextText();
                                                } else if (nodeName.equals("doccontent")) {
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        eventType = xmlPullParser.next();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Page-side controls, exposed as window.stub; WebView calls these methods on a background
     * thread.
     */
    class JavaScriptObj {
        @JavascriptInterface
        public void GoBack() {
            // Unregisters from SysExitUtil before closing, as the other exit paths do.
            SysExitUtil.RemoveActivity(MyWebView.this);
            MyWebView.this.finish();
        }

        @JavascriptInterface
        public void HtmlCanTransfer() {
            // Stays true until the next navigation that reaches the reset in
            // shouldOverrideUrlLoading.
            htmCanTransfer = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters again, covering ways of ending the activity that skip the back handlers.
        SysExitUtil.RemoveActivity(this);
    }

    /**
     * Receives the page's column name from onPageFinished and forwards it to handler as a what 1
     * message, because the bridge does not run on the UI thread.
     */
    class HandlerTitle {
        @JavascriptInterface
        public void show(String data) {
            if (null != data && !data.equals("")) {
                String t = data;
                if (null != t && !t.equals("")) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = t;
                    handler.sendMessage(msg);
                }
            }
        }
    }

}
