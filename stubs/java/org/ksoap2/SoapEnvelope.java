/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry here serves: only what this app calls.
 * Holds the outgoing operation and the answer of a SOAP 1.1 call.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
