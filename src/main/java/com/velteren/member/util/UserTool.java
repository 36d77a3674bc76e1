/*
 * Groups static helpers around the current user. Login credentials and third-party login data go
 * to shared data through SharedDataTool, with the password and third-party ID Base64-encoded on
 * write and decoded on read. Login state is read from the global AppData.userData plus a host
 * token, and reFlushUserInfo replaces that global bean asynchronously from the account endpoint.
 * Each validator returns a BaseBean with respCode "0000" on success, or "9999" and a message for
 * the first rule broken.
 */
package com.velteren.member.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.sign.Base64;
import com.velteren.member.domain.LoginBean;
import com.velteren.member.domain.LoginParser;

/**
 * 用户相关的工具类
 */
public class UserTool {

	/**
	 * 用户头像大小
	 */
	public static final int G_userHead_size = 160;

	/**
	 * 记录用户登陆存放会话操作单位时间
	 */
	public static final int G_operateTimeInterval = 15 * 60;

	/**
	 * 账户信息文件地址
	 */
	public static final String G_accountFileUrl = "/member/account.do";

	/**
	 * 重新刷新用户信息回调接口
	 */
	public interface AfterReFlushCallback {
		
		void afterSucceedFlush();
	}

	/**
	 * 获取用户头像回调
	 */
	public interface GetUserHeadCallback {

		/**
		 * 获取用户头像
		 */
		void onGetUserHead(Bitmap bitmap);
	}

	/**
	 * 设置用户名称
	 * 
	 */
	public static void setUserName(Context context, String userName) {
		SharedDataTool.setSharedData(context, "username", userName);
	}

	/**
	 * 设置用户密码
	 * 
	 */
	public static void setUserPwd(Context context, String userPwd) {
		try {
			// If encoding throws, the exception is swallowed and the plain password is stored
			// unchanged; a null argument reaches setSharedData as null after the caught
			// NullPointerException.
			userPwd = new String(Base64.encode(userPwd.getBytes("UTF-8")), "UTF-8");
		}
		catch (Exception e) {
		}
		SharedDataTool.setSharedData(context, "userpwd", userPwd);
	}

	/**
	 * 设置第三方登入id
	 * @param context
	 * @param thirdLoginId
	 */
	public static void setThirdLoginId(Context context,String thirdLoginId){
		try {
			thirdLoginId = new String(Base64.encode(thirdLoginId.getBytes("UTF-8")), "UTF-8");
		}
		catch (Exception e) {
		}
		SharedDataTool.setSharedData(context, "third_login_id", thirdLoginId);
	}

	/**
	 * 设置第三方登入类型
	 * @param context
	 * @param thirdLoginType
	 */
	public static void setThirdLoginType(Context context,String thirdLoginType){
		SharedDataTool.setSharedData(context, "third_login_type", thirdLoginType);
	}

	/**
	 * 获取用户名称
	 * 
	 */
	public static String getUserName(Context context) {
		return SharedDataTool.getSharedData(context, "username").trim();
	}

	/**
	 * 获取用户密码
	 * 
	 */
	public static String getUserPwd(Context context) {
		String userPwd = SharedDataTool.getSharedData(context, "userpwd").trim();
		try {
			// Reverses setUserPwd; if the stored text does not decode, the trimmed stored text is
			// returned undecoded.
			userPwd = new String(Base64.decode(userPwd), "UTF-8");
		}
		catch (Exception e) {
		}
		return userPwd;
	}

	/**
	 * 获取第三方登入id
	 * @param context
	 */
	public static String getThirdLoginId(Context context){
		String thirdLoginId = SharedDataTool.getSharedData(context, "third_login_id").trim();
		try {
			// Mirrors getUserPwd: a value that fails to decode comes back trimmed but undecoded.
			thirdLoginId = new String(Base64.decode(thirdLoginId), "UTF-8");
		}
		catch (Exception e) {
		}
		return thirdLoginId;
	}

	/**
	 * 获取第三方登入类型
	 * @param context
	 */
	public static String getThirdLoginType(Context context){
		return SharedDataTool.getSharedData(context, "third_login_type").trim();
	}

	/**
	 * 用户是否登录
	 */
	public static boolean isLogin() {
		// All three must hold: a user bean, a non-empty host token and a non-empty session ID; the
		// null check comes first so the later getSessionId call never runs on a null bean.
		if (AppData.userData == null) {
			return false;
		}
		if (!StringTool.isNotNull(HostTool.getJcgcsToken())) {
			return false;
		}
		if (!StringTool.isNotNull(AppData.userData.getSessionId())) {
			return false;
		}
		return true;
	}

	/**
	 * 用户是否本人
	 * 
	 */
	public static boolean isUserSelf(long memberId) {
		// isLogin runs first, so AppData.userData is non-null before getMemberId; a session ID
		// without a parsable number gives -1, which matches only a memberId of -1.
		return isLogin() && AppData.userData.getMemberId() == memberId;
	}

	/**
	 * 重新刷新用户信息
	 * 
	 */
	public static void reFlushUserInfo(Context context, final AfterReFlushCallback callBack) {
		if (UserTool.isLogin()) {
			// Handler's no-argument constructor binds to the calling thread's Looper, so this
			// method must run on a thread that has one, and the response is handled back on that
			// thread.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Only what == 1, the code given to NetParam below, replaces the global user
					// bean and fires the callback; any other message keeps the old bean and skips
					// the callback.
					if (msg.what == 1) {
						AppData.userData = (LoginBean) msg.obj;
						callBack.afterSucceedFlush();
					}
				}
			};
			String fileUrl = AcpConfig.S_serverURL + G_accountFileUrl;
			fileUrl = HttpParamTool.getResultUrl(fileUrl, 0);
			LoginParser parser = new LoginParser();
			NetParam netParam = new NetParam(context, fileUrl, parser, handler, 1);
			HttpParamTool.getNetConnect().addNet(netParam);
		}
		// Cleared whether or not a refresh was queued, and before any asynchronous response
		// arrives.
		AcpConfig.S_isReflushMoney = false;
	}

	/**
	 * 获取用户头像
	 * 
	 */
	public static void getUserHeadBitmap(Context context, final ImageView userTip) {
	}

	/**
	 * 验证手机号码是否合法
	 * 
	 */
	public static BaseBean validateMobile(String mobileTel) {
		BaseBean respBean = new BaseBean();
		respBean.respCode = "0000";
		if (!StringTool.isNotNull(mobileTel)) {
			respBean.respMesg = "请输入11位手机号";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchingText("^1\\d{10}$", mobileTel)) {
			respBean.respMesg = "请输入正确手机号";
			respBean.respCode = "9999";
		}
		return respBean;
	}

	/**
	 * 验证手机号码是否合法(表单)
	 * 
	 */
	public static BaseBean validateMobileForm(String mobileTel) {
		BaseBean respBean = new BaseBean();
		respBean.respCode = "0000";
		if (!StringTool.isNotNull(mobileTel)) {
			respBean.respMesg = "请输入11位手机号";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchingText("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[0-9])|(17[0-9]))\\d{8}$", mobileTel)) {
			respBean.respMesg = "请输入正确手机号";
			respBean.respCode = "9999";
		}
		return respBean;
	}

	/**
	 * 验证用户名是否合法
	 * 
	 */
	public static BaseBean validateAccount(String account) {
		BaseBean respBean = new BaseBean();
		respBean.respCode = "0000";
		// 验证是否为空
		if (!StringTool.isNotNull(account)) {
			respBean.respMesg = "请输入4-14位用户名";
			respBean.respCode = "9999";
			return respBean;
		}
		// 验证字符长度(4-14之间)
		int length = StringTool.getStringlength(account);
		if (length < 4 || length > 14) {
			respBean.respMesg = "请输入4-14位用户名";
			respBean.respCode = "9999";
		}
		// 验证用户名是否包含空格
		else if (StringTool.matchText("\\s", account)) {
			respBean.respMesg = "用户名中不能包含空格";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchText("^[0-9a-zA-Z_\u4e00-\u9fff]{2,14}$", account)) {
			respBean.respMesg = "用户名中只能输入数字，字母与汉字";
			respBean.respCode = "9999";
		}
		return respBean;
	}

	/**
	 * 验证密码是否合法
	 * 
	 */
	public static BaseBean validatePwd(String pwd) {
		BaseBean respBean = new BaseBean();
		respBean.respCode = "0000";
		if (!StringTool.isNotNull(pwd)) {
			respBean.respMesg = "请输入6-15位密码";
			respBean.respCode = "9999";
			return respBean;
		}
		// Plain String length, so 6 to 15 chars; the pattern below then limits them to ASCII
		// letters and digits.
		int pwdLength = pwd.length();
		if (pwdLength < 6 || pwdLength > 15) {
			respBean.respMesg = "请输入6-15位密码";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchingText("^([a-zA-Z0-9]){6,15}$", pwd)) {
			respBean.respMesg = "密码只能输入字母和数字";
			respBean.respCode = "9999";
		}
		return respBean;
	}

	/**
	 * 验证密码是否合法(注册)
	 * 
	 */
	public static BaseBean validateRegPwd(String pwd) {
		BaseBean respBean = new BaseBean();
		respBean.respCode = "0000";
		if (!StringTool.isNotNull(pwd)) {
			respBean.respMesg = "请输入6-15位密码";
			respBean.respCode = "9999";
			return respBean;
		}
		int pwdLength = pwd.length();
		if (pwdLength < 6 || pwdLength > 15) {
			respBean.respMesg = "请输入6-15位密码";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchingText("^([a-zA-Z0-9]){6,15}$", pwd)) {
			respBean.respMesg = "密码只能输入字母和数字";
			respBean.respCode = "9999";
		}
		// 校验密码是否重复
		else if (isDuplicateNumOrLetter(pwd)) {
			respBean.respMesg = "密码不能为重复的数字或字母";
			respBean.respCode = "9999";
		}
		// 校验密码是否连续
		else if (isOrderNumOrLetter(pwd)) {
			respBean.respMesg = "密码不能为连续的数字或字母";
			respBean.respCode = "9999";
		}
		return respBean;
	}

	/**
	 * 判断是否是连续的数字或字母
	 * 
	 */
	public static boolean isOrderNumOrLetter(String pwd) {
		boolean flag = false;
		// 判断字符串是否是纯数字或纯字母
		if (StringTool.matchingText("^([0-9]){6,15}$", pwd) || StringTool.matchingText("^([a-z]){6,15}$", pwd) || StringTool.matchingText("^([A-Z]){6,15}$", pwd)) {
			// 递增
			flag = true;
			int length = pwd.length();
			boolean orderFlag = false;
			// Index 0 has no predecessor, so comparisons start at i = 1; "123456" keeps flag true
			// because each char is one above the last.
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					char temp = pwd.charAt(i);
					char lastTemp = pwd.charAt(i - 1);
					if (temp != lastTemp + 1) {
						flag = false;
						break;
					}
				}
			}
			// 递减
			if (!flag) {
				// The descending pass runs only when the ascending one failed: "654321" sets
				// orderFlag, while "135790" fails both and returns false.
				orderFlag = true;// 递减
				for (int i = 0; i < length; i++) {
					if (i > 0) {
						char temp = pwd.charAt(i);
						char lastTemp = pwd.charAt(i - 1);
						if (temp != lastTemp - 1) {
							orderFlag = false;
							break;
						}
					}
				}
			}
			// 递增和递减都不符合则说明不是连续的数字或字母
			if (flag || orderFlag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是重复的数字或字母
	 * 
	 */
	public static boolean isDuplicateNumOrLetter(String pwd) {
		// Throws StringIndexOutOfBoundsException on an empty string; "aaaaaa" returns true,
		// "aaaaab" returns false at the last char.
		char first = pwd.charAt(0);
		for (int j = 0; j < pwd.length(); j++) {
			if (first != pwd.charAt(j)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 验证姓名是否合法
	 * 
	 */
	public static BaseBean validateName(String name) {
		BaseBean respBean = new BaseBean();
		respBean.respCode = "0000";
		if (!StringTool.isNotNull(name)) {
			respBean.respMesg = "姓名为2-20个汉字";
			respBean.respCode = "9999";
			return respBean;
		}
		int nameLength = name.length();
		if (nameLength < 2 || nameLength > 20) {
			respBean.respMesg = "姓名为2-20个汉字";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchingText("^[\u4e00-\u9fff]+$", name)) {
			respBean.respMesg = "姓名含非法字符";
			respBean.respCode = "9999";
		}
		return respBean;
	}

	/**
	 * 验证身份证号是否合法
	 * 
	 */
	public static BaseBean validateCertNo(String certNo) {
		BaseBean respBean = new BaseBean();
		respBean.respCode = "0000";
		if (!StringTool.isNotNull(certNo)) {
			respBean.respMesg = "身份证为15或18位";
			respBean.respCode = "9999";
			return respBean;
		}
		int idLength = certNo.length();
		if (idLength != 15 && idLength != 18) {
			respBean.respMesg = "身份证为15或18位";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchingText("^([a-zA-Z0-9]){15,18}$", certNo)) {
			respBean.respMesg = "身份证只能为数字和字母";
			respBean.respCode = "9999";
		}
		else if (!StringTool.matchingText("\\d{18}|\\d{17}[xX]{1}|\\d{15}", certNo)) {
			respBean.respMesg = "身份证号错误";
			respBean.respCode = "9999";
		}
		return respBean;
	}

	/**
	 * 验证用户是否认证
	 * 
	 */
	public static boolean isAuthen() {
		if (!UserTool.isLogin()) {
			return false;
		}
		// Counts as verified only when logged in and name, ID number and mobile all pass
		// StringTool.isNotNull.
		return StringTool.isNotNull(AppData.userData.getName()) && StringTool.isNotNull(AppData.userData.getCertNo()) && StringTool.isNotNull(AppData.userData.getMobile());
	}
}
