/*
 * Opens GET connections with fixed timeouts and reads a whole response body into a JSONObject.
 * ImageLoader reuses open for picture downloads.
 */
package com.solneria.cougarsfirst.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a URL with GET and reads its body as a JSON object.
 */
public class JSONfunctions {

	/**
	 * Opens a GET connection with the app's timeouts; spaces in the URL are sent as %20.
	 */
	static HttpURLConnection open(String url) throws Exception {
		// Only spaces are escaped; every other character of the URL is sent as given. The connect
		// timeout is 15 seconds and the read timeout 30 seconds.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/**
	 * Returns null on any failure: no connection, an error status or a body that is no JSON
	 * object.
	 */
	public static JSONObject getJSONfromURL(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// For an HTTP error status getInputStream throws, and the catch turns that into null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is gathered in 8 KB chunks and decoded as UTF-8 only once it is complete,
			// so a multi-byte character split across two reads stays intact.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
