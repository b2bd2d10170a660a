/*
 * Sends a SOAP 1.1 request to an .asmx endpoint on a new thread for each call and hands the
 * response body to the callback on the main thread. Each property map entry becomes one request
 * parameter. Any Exception thrown during the call is printed and caught, so the callback still
 * runs once with the result.
 */
package com.fenlerix.android.appframework.network;

import android.os.Handler;
import android.os.Looper;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用 .asmx 网络服务：后台线程请求，结果在主线程回调（失败时为 null）
 */
public class WebServiceHelper {
	public static final String NAMESPACE = "http://tempuri.org/";
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface WebServiceCallBack {
		void callBack(SoapObject result);
	}

	public static void callWebService(String url, String methodName,
			HashMap<String, String> properties, WebServiceCallBack callBack) {
		callWebService(NAMESPACE, url, methodName, properties, callBack);
	}

	public static void callWebService(final String nameSpace, final String url,
			final String methodName, final HashMap<String, String> properties,
			final WebServiceCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				SoapObject result = null;
				try {
					SoapObject request = new SoapObject(nameSpace, methodName);
					if (properties != null) {
						for (Map.Entry<String, String> entry : properties.entrySet()) {
							request.addProperty(entry.getKey(), entry.getValue());
						}
					}
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// Makes ksoap2 encode parameters the way .NET .asmx services expect.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					new HttpTransportSE(url).call(nameSpace + methodName, envelope);
					// If bodyIn is not a SoapObject, this cast throws, the catch below takes over,
					// and the callback receives null.
					result = (SoapObject) envelope.bodyIn;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// result is assigned more than once, so the Runnable needs this final copy to
				// capture it.
				final SoapObject soapResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.callBack(soapResult);
					}
				});
			}
		}.start();
	}
}
