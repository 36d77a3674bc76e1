/*
 * Builds a record URL from a code, a news id, an optional news name and a type flag, then queues
 * one request for it on a new NetConnect. sendstatisticalinfo gets the URL from getActivationURL
 * and pairs it with a BaseHandler and the shared activationHandler, whose empty body drops any
 * reply.
 */
package com.velteren.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseHandler;

/**
 *Min type:StatisticalTool.java
 *
 *Function description:Statistical tools
 *
 */
public class StatisticalTool {

	private static final String G_activationUrl = "/support/popupRecord.do?";

	/**
	 * Send statistical information to server
	 */
	public static void sendstatisticalinfo(Context c, String code,String newsId,String newsName,boolean types) {
		String activation = getActivationURL(code,newsId,newsName,types);
		NetParam np = new NetParam(c, activation, new BaseHandler(), activationHandler, 0);
		NetConnect nc = new NetConnect();
		nc.addNet(np);
	}
	
	/**
	 * Handler
	 */
	public static Handler activationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * get statistical information URL
	 * @param code
	 * @param newsId
	 * @param newsName
	 * @param types
	 * @return
	 */
	public static String getActivationURL(String code,String newsId,String newsName,boolean types){
		StringBuffer url = new StringBuffer();
		url.append(AcpConfig.S_serverURL);
		url.append(G_activationUrl);
		url.append("currentCode=");
		url.append(code);
		url.append("&newsId=");
		url.append(newsId);
		// A true flag records type 2 and false records type 1.
		if(types){
			url.append("&recordType=2");
		}else{
			url.append("&recordType=1");
		}
		// The name is appended only when it holds non-whitespace text.
		if(StringTool.isNotNull(newsName)){
			url.append("&newsName="+newsName);
		}
		// The finished URL goes through HttpParamTool with the argument 3.
		return HttpParamTool.getResultUrl(url.toString(),3);
	}
}
