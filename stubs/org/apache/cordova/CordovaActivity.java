/*
 * Stand-in for Apache Cordova's org.apache.cordova.CordovaActivity (cordova-android): the served
 * releases extend androidx AppCompatActivity and have no getView(), which ZhengJiCordovaActivity
 * calls. Only what CordovaWebviewActivity and ZhengJiCordovaActivity use: onCreate reads the
 * launch page from res/xml/config.xml (<content src="..."/>) into launchUrl; loadUrl puts one
 * WebView on screen (first call) and loads the URL in it; getView returns that WebView; a page
 * that has finished loading is told to onMessage("onPageFinished", url), as Cordova does.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xmlpull.v1.XmlPullParser;

public class CordovaActivity extends Activity {
	protected String launchUrl;
	private WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = getResources().getIdentifier("config", "xml", getPackageName());
		try {
			XmlResourceParser parser = getResources().getXml(id);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "content".equals(parser.getName())) {
					launchUrl = parser.getAttributeValue(null, "src");
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadUrl(String url) {
		if (appView == null) {
			appView = new WebView(this);
			appView.getSettings().setJavaScriptEnabled(true);
			appView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					onMessage("onPageFinished", url);
				}
			});
			setContentView(appView);
		}
		appView.loadUrl(url);
	}

	public View getView() {
		return appView;
	}

	/** Cordova's messages to the activity, e.g. "onPageFinished" with the page's URL. */
	public Object onMessage(String id, Object data) {
		return null;
	}
}
