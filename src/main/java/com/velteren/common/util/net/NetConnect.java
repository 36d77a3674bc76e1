/*
 * A new NetHttp is made for each call, and addNet returns without waiting for the response.
 */
package com.velteren.common.util.net;

/**
 * 网络请求入口，每个请求在自己的 NetHttp 线程里执行
 */
public class NetConnect {

	/** 连接超时(秒) */
	public static int CONNECT_TIMEOUT = 20;

	public void addNet(NetParam netParam) {
		new NetHttp(netParam).start();
	}
}
