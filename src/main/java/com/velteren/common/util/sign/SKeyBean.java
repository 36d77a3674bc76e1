/*
 * The secret-key result from the server, along with the url and form body used to request it.
 */
package com.velteren.common.util.sign;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.Ro;

/**
 * 服务器下发的密钥
 */
public class SKeyBean {
	public Ro ro;
	/** "1" 表示 key 为RSA公钥 */
	public String isrsa;
	public String key;

	public static String getKeyUrl() {
		return AcpConfig.S_serverURL + "/support/secretKey.do";
	}

	public static String getPostKeyUrl() {
		// With the default version this body is "client=android&version=8.1.5".
		return "client=android&version=" + AcpConfig.S_softVersion;
	}
}
