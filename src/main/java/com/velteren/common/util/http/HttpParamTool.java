/*
 * Builds request urls by appending key=value pairs and, for member requests, the logged-in user's
 * session id.
 */
package com.velteren.common.util.http;

import com.velteren.common.domain.AppData;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.net.NetConnect;

import java.util.Map;

/**
 * 请求地址参数工具
 */
public class HttpParamTool {

	/** 是否已取得与服务器的时间差 */
	public static boolean S_TIME_DIFFERENCE_GET = false;

	/**
	 * 地址后加一个参数，已有参数或是表单内容(无协议头)时用&连接
	 */
	public static String addParamToUrl(String url, String key, Object value) {
		return url + (url.contains("?") || !url.contains("://") ? "&" : "?") + key + "=" + value;
	}

	public static String getResultUrl(String url, Map<String, Object> paramMap) {
		// Pairs are added in the map's iteration order; the first one decides between ? and &, and
		// every later one gets &.
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			url = addParamToUrl(url, entry.getKey(), entry.getValue());
		}
		return url;
	}

	/**
	 * 按请求类型加上公共参数：类型0(会员请求)在登录时带上会话ID
	 */
	public static String getResultUrl(String url, int type) {
		// Any other type, no logged-in user, or a session id that StringTool.isNotNull rejects
		// leaves the url unchanged.
		if (type == 0 && AppData.userData != null && StringTool.isNotNull(AppData.userData.getSessionId())) {
			url = addParamToUrl(url, "sessionId", AppData.userData.getSessionId());
		}
		return url;
	}

	public static NetConnect getNetConnect() {
		return new NetConnect();
	}
}
