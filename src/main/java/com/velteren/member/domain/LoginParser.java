/*
 * Parses the login response into a LoginBean: the base code and message, then the session id,
 * account, name, certificate number and phone, matched by element names held in LoginBean.
 */
package com.velteren.member.domain;

import com.velteren.common.util.xml.BaseHandler;

/**
 * 登录返回内容的解析器
 */
public class LoginParser extends BaseHandler<LoginBean> {

	public LoginParser() {
		super(new LoginBean());
	}

	@Override
	protected void handleElement(LoginBean bean, String name, String value) {
		// Without this call respCode and respMesg would stay null for login responses.
		super.handleElement(bean, name, value);
		if (LoginBean.G_sessionid.equals(name)) {
			bean.setSessionId(value);
		} else if (LoginBean.G_account.equals(name)) {
			bean.setAccount(value);
		} else if (LoginBean.G_name.equals(name)) {
			bean.setName(value);
		} else if (LoginBean.G_certno.equals(name)) {
			bean.setCertNo(value);
		} else if (LoginBean.G_phone.equals(name)) {
			bean.setMobile(value);
		}
	}
}
