/*
 * Holds the logged-in member's session ID and trimmed profile strings, and derives a numeric
 * member ID from the part of the session ID after its first hyphen.
 */
package com.velteren.member.domain;

import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.StringTool;

/**
 * 登入数据BEAN
 */
public class LoginBean extends BaseBean {

	/**
	 * Starts as an empty string rather than null, so getMemberId and other readers see an empty
	 * value before any session ID is set.
	 */
	private String sessionId ="";
	private String name;
	private String account;
	private String certNo;
	private String mobile;

	public static final String G_name = "name";
	public static final String G_certno = "certNo";

	public static final String G_phone = "phone";
	public static final String G_account = "account";
	public static final String G_sessionid = "sessionId";
	public static final String G_bindBankInfo = "bindBankInfo";

	/**
	 * 用户可用金额
	 * 
	 */
	public double getUserBalance() {
		return 0.00;
	}

	/**
	 * 格式化金额
	 * 
	 */
	public String getFormatBalance() {
		// Passes the pattern "0.00" with the value from getUserBalance, so the formatted balance
		// follows that two-decimal pattern.
		return StringTool.formatNumber("0.00", getUserBalance());
	}
	/**
	 * 设置会话ID
	 * 
	 */
	public void setSessionId(String sessionId) {
		// Every setter here trims its argument, so passing null throws NullPointerException
		// instead of clearing the field.
		this.sessionId = sessionId.trim();
	}

	/**
	 * 获取会话ID
	 * 
	 */
	public String getSessionId() {
		return this.sessionId;
	}

	/**
	 * 获取用户id(取会话ID中"-"之后的部分)
	 * 
	 */
	public long getMemberId() {
		if (StringTool.isNotNull(sessionId)) {
			try {
				// Only the first hyphen counts, and it must not lead: "abc-42" yields 42, while
				// "-42", a string with no hyphen, or a non-numeric suffix such as "abc-x" all fall
				// through to -1.
				int i = sessionId.indexOf("-");
				if (i > 0) {
					return Long.parseLong(sessionId.substring(i + 1));
				}
			}
			catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * 设置账户
	 * 
	 */
	public void setAccount(String account) {
		this.account = account.trim();
	}

	/**
	 * 获取账户
	 * 
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 设置姓名
	 * 
	 */
	public void setName(String name) {
		this.name = name.trim();
	}

	/**
	 * 获取姓名
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置身份证号
	 * 
	 */
	public void setCertNo(String certNo) {
		this.certNo = certNo.trim();
	}

	/**
	 * 获取身份证号
	 * 
	 */
	public String getCertNo() {
		return certNo;
	}

	/**
	 * 设置手机号码
	 * 
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile.trim();
	}

	/**
	 * 手机号码
	 * 
	 */
	public String getMobile() {
		return mobile;
	}

}
