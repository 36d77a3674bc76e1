/*
 * Sends one login request as soon as it is constructed, using a fixed account and password. The
 * password is encrypted with RsaUtils.RsaPublicKey when that key is set and sent as-is otherwise.
 * The parameters carry the agent id and two values from shared data. The reply is parsed by
 * LoginParser and delivered to the given handler tagged 1. showDialog and dismissDialog manage a
 * progress dialog that the constructor never opens.
 */
package com.cysabex.widget.find.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.sign.RsaUtils;
import com.velteren.member.domain.LoginParser;

public class LoginTest {

	Context context;
	Handler handler;
	ProgressDialog netDialog;

	public LoginTest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

		startLogin();
	}

	/**
	 * 新登录
	 *
	 */
	private void startLogin() {
		
		String account = "testuser01";
		String password = "PASSWORD_PLACEHOLDER";
		
		String pswd = StringTool.isNotNull(RsaUtils.RsaPublicKey) ? RsaUtils.encryptByPublicKey(password, RsaUtils.RsaPublicKey) : password;
		
		String url =AcpConfig.S_serverURL + "/member/login.do";
		String parmasStr = "agentId=" + AcpConfig.S_agentId
				+ "&account=" + account
				+ "&password=" + pswd
				+ "&bdUserId=" + SharedDataTool.getSharedData(context, "baiduuserid")
				+ "&channel=" + SharedDataTool.getSharedData(context, "baiduchannelid");

		String postURL = HttpParamTool.getResultUrl(parmasStr, 0);

		DebugLog.logInfo("test login-url: " + url);

		LoginParser xmlParser = new LoginParser();
		NetParam netparam = new NetParam(context, url, postURL,xmlParser, handler, 1);
		NetConnect nc = new NetConnect();
		nc.addNet(netparam);
	}

	public void showDialog() {
		netDialog = ProgressDialog.show(context, "", "正在加载", true, true);
	}

	public void dismissDialog() {
		// Does nothing when no dialog exists or it is already hidden. After dismissing, it drops
		// the reference so showDialog can create a new one.
		if (netDialog != null && netDialog.isShowing()) {
			netDialog.dismiss();
			netDialog = null;
		}
	}
}
