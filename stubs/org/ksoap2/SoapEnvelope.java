/*
 * Stand-in for ksoap2-android's SoapEnvelope (the library is not served): only what
 * WebServiceHelper uses. The envelope holds the outgoing request and, after the call,
 * the response body.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
