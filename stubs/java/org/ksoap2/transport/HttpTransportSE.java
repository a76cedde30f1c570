/*
 * Stand-in for ksoap2's HttpTransportSE, which no registry here serves: posts a SOAP 1.1
 * envelope over HttpURLConnection and keeps the answer in the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	public final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		// The envelope's version and dotNet flag are ignored and SOAP 1.1 is always written,
		// unlike ksoap2, where the version picks the envelope namespace.
		byte[] body = write((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			envelope.bodyIn = read(in);
		} finally {
			conn.disconnect();
		}
	}

	private static String write(SoapObject request) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS)
				.append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>");
		sb.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (PropertyInfo p : request.properties) {
			if (p.value == null) {
				sb.append('<').append(p.name).append(" xsi:nil=\"true\"/>");
			} else {
				sb.append('<').append(p.name).append('>').append(escape(p.value.toString()))
						.append("</").append(p.name).append('>');
			}
		}
		sb.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** The text of the first child of the response element; a SOAP fault is an IOException. */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("empty SOAP response");
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(buf.toByteArray()));
			Element body = (Element) doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
			Element response = firstElement(body);
			if ("Fault".equals(response.getLocalName())) {
				// A fault comes as a plain IOException, where ksoap2 throws a SoapFault.
				throw new IOException("SOAP fault: " + response.getTextContent());
			}
			Element result = firstElement(response);
			// Only the result element's text is kept; ksoap2 would build a SoapObject or
			// SoapPrimitive from the answer.
			return result == null ? null : result.getTextContent();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad SOAP response", e);
		}
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
