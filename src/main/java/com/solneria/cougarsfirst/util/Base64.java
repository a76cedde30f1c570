/*
 * Encodes bytes as standard Base64 on a single line, since NO_WRAP leaves out the line breaks.
 */
package com.solneria.cougarsfirst.util;

/**
 * Base64 for the picture upload, handed on to android.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
