/*
 * Code and message as carried in the json's ro object.
 */
package com.velteren.common.domain;

/**
 * 返回json中的ro对象
 */
public class Ro {
	public String respCode;
	public String respMesg;
}
