package com.cysabex.widget.control.share;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * encrypt util tool
 */
public class EncryptUtil {
	/**
	 * encrypt the string
	 * @param src  the src String to be encrypted
	 * @param algorithm  the algorithm of the encryption
	 */
	public static String encrypt(String src, String algorithm) {
		if (null == src) {
			return null;
		}
		// This uses the platform default charset, so non-ASCII input can hash differently under
		// another charset.
		byte[] srcBytes = src.getBytes();
		String ret = null;
		try {
			if (null == algorithm) {
				// A null algorithm means MD5. An unknown name returns null instead of throwing.
				algorithm = "MD5";
			}
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(srcBytes);
			byte[] messageDigest = md.digest();
			ret = bytes2Hex(messageDigest);	
		} catch (NoSuchAlgorithmException e) {
			ret = null;
		}
		return ret;
	}
	/**
	 * convert bytes array into hex string
	 */
	private static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// The 0xFF mask stops sign extension. Padding keeps every byte at two characters, so
			// 0x0A becomes "0a".
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}
}
