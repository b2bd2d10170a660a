/*
 * Stand-in for kobjects' Base64 as shipped with ksoap2-android (not served): encode hands on
 * to the platform's Base64.
 */
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
