/*
 * Common result of a request: the code and message parsed by BaseHandler, the request url and any
 * extra payload in obj.
 */
package com.velteren.common.domain;

/**
 * 请求返回的基础BEAN
 */
public class BaseBean {
	public String respCode;
	public String respMesg;
	public Ro ro;
	/** 请求地址，NetHttp 通知UI时设置 */
	public String url;
	public Object obj;

	public String getRespMesg() {
		return respMesg;
	}

	public void setRespMesg(String respMesg) {
		this.respMesg = respMesg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
