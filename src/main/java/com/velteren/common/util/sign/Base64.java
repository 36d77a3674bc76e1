/*
 * Thin wrapper over android.util.Base64: it encodes to a single line without line breaks (NO_WRAP)
 * and decodes with the DEFAULT flags.
 */
package com.velteren.common.util.sign;

/**
 * Base64 编解码，交给系统的 android.util.Base64
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
