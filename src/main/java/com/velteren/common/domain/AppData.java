package com.velteren.common.domain;

import com.velteren.member.domain.LoginBean;

/**
 * 应用运行数据
 */
public class AppData {
	/** 登录用户，未登录时为null */
	public static LoginBean userData;
}
