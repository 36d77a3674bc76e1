/*
 * Describes one request for NetHttp: the url, an optional form body, the parser for the response,
 * the Handler to notify and the int that identifies the result, with the kind of request kept in
 * channeltype.
 */
package com.velteren.common.util.net;

import android.content.Context;
import android.os.Handler;

import com.velteren.common.util.xml.BaseHandler;

/**
 * 请求参数。请求方式：1 文本get，2 表单post，3 图片get
 */
public class NetParam {

	private Context context;
	private String url;
	private String postCon;
	private BaseHandler<?> beanHandler;
	private Handler netHandler;
	private int result;
	private int channeltype;
	/**
	 * No constructor sets netType; it stays 0 until setNetType is called.
	 */
	private int netType;

	/**
	 * 文本get请求，beanHandler 为空时返回json
	 */
	public NetParam(Context context, String url, BaseHandler<?> beanHandler, Handler netHandler, int result) {
		// The constructor this delegates to sets channeltype to 2, so this assignment must come
		// after it to make the kind 1.
		this(context, url, null, beanHandler, netHandler, result);
		this.channeltype = 1;
	}

	/**
	 * 表单post请求
	 */
	public NetParam(Context context, String url, String postCon, BaseHandler<?> beanHandler, Handler netHandler, int result) {
		this.context = context;
		this.url = url;
		this.postCon = postCon;
		this.beanHandler = beanHandler;
		this.netHandler = netHandler;
		this.result = result;
		// A direct call to this constructor makes a post request; the other two constructors
		// overwrite this value after delegating.
		this.channeltype = 2;
	}

	/**
	 * 图片get请求
	 */
	public NetParam(Context context, String url, Handler netHandler, int result) {
		this(context, url, null, null, netHandler, result);
		// Like the text get, this overwrites the 2 set by delegation; there is no body and no
		// parser, so a response is not parsed into a bean.
		this.channeltype = 3;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public String getPostCon() {
		return postCon;
	}

	public BaseHandler<?> getBeanHandler() {
		return beanHandler;
	}

	public Handler getNetHandler() {
		return netHandler;
	}

	public int getResult() {
		return result;
	}

	public int getChanneltype() {
		return channeltype;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}
}
