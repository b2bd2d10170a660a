/*
 * Static wrappers that forward a service URL, web method name, string properties and callback to
 * WebServiceHelper.callWebService, which delivers the outcome through the callback.
 */
package com.fenlerix.android.webmethod;

import com.fenlerix.android.appframework.network.WebServiceHelper;

import java.util.HashMap;

public class WebMethod {
	// 执行webMethod
	public static void VisitWebMethod(String serviceURL,
			String webMethodName, HashMap<String, String> properties,
			WebServiceHelper.WebServiceCallBack callBack) {
		WebServiceHelper.callWebService(serviceURL, webMethodName, properties,
				callBack);
	}

	// 执行webMethod
	public static void VisitWebMethod(String serviceNameSpace,
			String serviceURL, String webMethodName,
			HashMap<String, String> properties, WebServiceHelper.WebServiceCallBack callBack) {
		WebServiceHelper.callWebService(serviceURL, webMethodName, properties,
				callBack);
	}

}
