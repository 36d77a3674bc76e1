/*
 * Checks UserTool against the Backend server. It covers a login through NetConnect with
 * LoginParser, a refresh of that member's info, and Base64 storage of credentials in preferences.
 * It also covers the authentication check and the validators' codes and messages. Login state is
 * read from the static AppData.userData and AcpConfig.S_fppBean, which the @After hook clears.
 */
package com.velteren.member.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.Backend;

import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.cydatix.yingqiudashi.App;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.member.domain.LoginBean;
import com.velteren.member.domain.LoginParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserToolTest
{
    @Rule
    public final Backend backend = new Backend();
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void logOut()
    {
        // Both are static, so they are cleared to keep one test's login from leaking into the
        // next.
        AppData.userData = null;
        AcpConfig.S_fppBean = null;
    }

    private LoginBean login(String account, String password)
    {
        // A one-slot array lets the anonymous handler hand the parsed bean back to this method.
        final LoginBean[] bean = new LoginBean[1];
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                bean[0] = (LoginBean) msg.obj;
            }
        };
        // Account and password are concatenated into the form body as given.
        new NetConnect().addNet(new NetParam(context, AcpConfig.S_serverURL + "/member/login.do",
                "account=" + account + "&password=" + password, new LoginParser(), handler, 1));
        App.await(() -> bean[0] != null);
        return bean[0];
    }

    @Test
    public void loginThenReFlushUserInfoRefreshesThatMember()
    {
        LoginBean bean = login("tester", "abc123");
        assertEquals("0000", bean.respCode);
        AppData.userData = bean;
        AcpConfig.S_fppBean = new FindPluginParamBean();
        AcpConfig.S_fppBean.token = "token";
        // isLogin is true for the logged-in bean with a token set; isAuthen is false for this
        // freshly logged-in member.
        assertTrue(UserTool.isLogin());
        assertTrue(UserTool.isUserSelf(bean.getMemberId()));
        assertFalse(UserTool.isAuthen());

        final boolean[] flushed = new boolean[1];
        AcpConfig.S_isReflushMoney = true;
        // The flag is cleared right away, before the refresh completes, and the callback runs once
        // it is done.
        UserTool.reFlushUserInfo(context, () -> flushed[0] = true);
        assertFalse(AcpConfig.S_isReflushMoney);
        App.await(() -> flushed[0]);
        // The refresh puts a new bean for the same member in AppData.userData, requested with the
        // original session id.
        assertNotSame(bean, AppData.userData);
        assertEquals(bean.getMemberId(), AppData.userData.getMemberId());
        assertEquals("tester", AppData.userData.getAccount());
        assertEquals(bean.getSessionId(), backend.server.records("/member/account.do").get(0).get("sessionId"));
    }

    @Test
    public void loginWithoutPasswordIsRefused()
    {
        LoginBean bean = login("tester", "");
        // An empty password is refused with 9999 and member id -1, and isLogin is false for such a
        // bean.
        assertEquals("9999", bean.respCode);
        assertEquals(-1, bean.getMemberId());
        AppData.userData = bean;
        assertFalse(UserTool.isLogin());
    }

    @Test
    public void credentialsAreStoredBase64()
    {
        // The password and third-party id are stored Base64-encoded, so abc123 is kept as
        // YWJjMTIz; each getter returns what was set.
        UserTool.setUserPwd(context, "abc123");
        assertEquals("YWJjMTIz", SharedDataTool.getSharedData(context, "userpwd"));
        assertEquals("abc123", UserTool.getUserPwd(context));
        UserTool.setThirdLoginId(context, "openid");
        assertEquals("b3Blbmlk", SharedDataTool.getSharedData(context, "third_login_id"));
        assertEquals("openid", UserTool.getThirdLoginId(context));
        UserTool.setThirdLoginType(context, "wx");
        assertEquals("wx", UserTool.getThirdLoginType(context));
        UserTool.setUserName(context, "tester");
        assertEquals("tester", UserTool.getUserName(context));
    }

    @Test
    public void isAuthenNeedsNameCertNoAndMobile()
    {
        LoginBean bean = new LoginBean();
        bean.setSessionId("s-42");
        bean.setName("张三");
        bean.setCertNo("11010519491231002X");
        bean.setMobile("13800138000");
        AppData.userData = bean;
        AcpConfig.S_fppBean = new FindPluginParamBean();
        // Name, cert number and mobile are set, yet isAuthen stays false until a token is present.
        assertFalse(UserTool.isAuthen());
        AcpConfig.S_fppBean.token = "token";
        assertTrue(UserTool.isAuthen());
        // The member id is the number in the session id, so s-42 gives 42.
        assertEquals(42, bean.getMemberId());
        assertFalse(UserTool.isUserSelf(43));
    }

    @Test
    public void validations()
    {
        assertEquals("0000", UserTool.validateMobile("13800138000").respCode);
        // A ten-digit number starting with 2 fails; validateMobileForm accepts a 158 prefix and
        // refuses 154.
        assertEquals("9999", UserTool.validateMobile("2380013800").respCode);
        assertEquals("0000", UserTool.validateMobileForm("15800138000").respCode);
        assertEquals("9999", UserTool.validateMobileForm("15400138000").respCode);
        // Chinese characters, letters, digits and underscore pass, while a space gets its own
        // message.
        assertEquals("0000", UserTool.validateAccount("球迷_01").respCode);
        assertEquals("用户名中不能包含空格", UserTool.validateAccount("ab cd").respMesg);
        assertEquals("0000", UserTool.validatePwd("abc123").respCode);
        assertEquals("密码只能输入字母和数字", UserTool.validatePwd("abc-123").respMesg);
        // Registration passwords also refuse one repeated character and runs in either direction,
        // so 654321 and abcdef fail while a1b2c3 passes.
        assertEquals("0000", UserTool.validateRegPwd("a1b2c3").respCode);
        assertEquals("密码不能为重复的数字或字母", UserTool.validateRegPwd("111111").respMesg);
        assertEquals("密码不能为连续的数字或字母", UserTool.validateRegPwd("654321").respMesg);
        assertEquals("密码不能为连续的数字或字母", UserTool.validateRegPwd("abcdef").respMesg);
        assertEquals("0000", UserTool.validateName("张三").respCode);
        // A digit in a name fails; a cert number may end in one X, but two fail.
        assertEquals("姓名含非法字符", UserTool.validateName("张3").respMesg);
        assertEquals("0000", UserTool.validateCertNo("11010519491231002X").respCode);
        assertEquals("身份证号错误", UserTool.validateCertNo("1101051949123100XX").respMesg);
    }
}
