/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: only what this app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Kept for the callers; .NET services and this stand-in both send plain child elements. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The text of the first child of the response element, e.g. the JSON string inside
	 * OpResult; throws when the call brought no answer.
	 */
	public Object getResponse() throws Exception {
		if (bodyIn == null) {
			throw new Exception("no SOAP response");
		}
		// Returns the text itself; ksoap2 returns a SoapPrimitive or SoapObject.
		return bodyIn;
	}
}
