/*
 * Encrypts short strings with an RSA public key given as Base64 X.509 data and returns the cipher
 * text as Base64.
 */
package com.velteren.common.util.sign;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密，公钥由服务器下发
 */
public class RsaUtils {

	/** 服务器下发的公钥(Base64)，HostTool.getSecretKey 设置 */
	public static String RsaPublicKey;

	/**
	 * 用Base64公钥加密，返回Base64密文；失败时返回null
	 */
	public static String encryptByPublicKey(String data, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// With PKCS#1 v1.5 padding the UTF-8 bytes may be at most the key length in bytes
			// minus 11, for example 117 bytes with a 1024-bit key; longer input throws and the
			// method returns null.
			return new String(Base64.encode(cipher.doFinal(data.getBytes("UTF-8"))), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
