/*
 * Drives FindTool's static lifecycle against the local server that the Backend rule runs. Init
 * parses a JSON parameter string into AcpConfig and starts a keep-alive alarm. A token login then
 * swaps the token, and exit clears everything. Other tests cover agent polling through a
 * main-looper Handler, a login request seen by the server, image size statics derived from screen
 * width, and string truncation. All of this state sits in static fields shared between tests, so
 * each test resets what it reads, and the @After hook stops the keep-alive and threads.
 */
package com.cysabex.widget.find.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.cydatix.yingqiudashi.App;
import com.cydatix.yingqiudashi.BuildConfig;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.sign.RsaUtils;
import com.velteren.member.domain.LoginBean;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FindToolTest
{
    @Rule
    public final Backend backend = new Backend();
    /**
     * A fresh activity per test instance, used as the Context for every FindTool call so screen
     * metrics and system services come from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void exit()
    {
        // Runs after every test, failing ones included, so an alarm or poll thread started by init
        // or startGetAgent cannot carry into the next test.
        FindTool.exitByJcgscAction();
    }

    @Test
    public void initFillsParamsMetricsAndStartsKeepAliveThenExitStopsAll() throws Exception
    {
        // A null parameter array leaves config untouched: no bean is parsed and no keep-alive tool
        // is created.
        FindTool.initJcgcsSet(activity, null);
        assertNull(AcpConfig.S_fppBean);
        assertNull(FindTool.S_keepTool);

        // The array's first element is a JSON string rather than an object; init parses that
        // string into AcpConfig.S_fppBean.
        FindTool.initJcgcsSet(activity, new JSONArray().put("{\"uuid\":\"u1\",\"agentId\":\"a1\",\"platform\":\"android\","
                + "\"appVersion\":\"8.1.5\",\"token\":\"t1\",\"version\":\"2\",\"apiHost\":\"h\"}"));
        assertEquals("u1", AcpConfig.S_fppBean.uuid);
        assertEquals("h", AcpConfig.S_fppBean.apiHost);
        // Init also records screen metrics, and the height is mirrored as a string in shared
        // preferences under scrHeight.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, AcpConfig.S_scrWidth);
        assertEquals(String.valueOf(AcpConfig.S_scrHeight), SharedDataTool.getSharedData(activity, "scrHeight"));
        assertNotNull(FindTool.S_keepTool);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The keep-alive is backed by an AlarmManager alarm, which the shadow lets the test see as
        // scheduled.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // A token login changes the token held by the bean that init created.
        FindTool.loginByJcgscToken(activity, new JSONArray().put("{\"token\":\"t2\"}"));
        assertEquals("t2", AcpConfig.S_fppBean.token);

        // A user is set only so the next asserts can show that exit clears it as well.
        AppData.userData = new LoginBean();
        // Exit raises the stop flag, drops the keep-alive tool, cancels its alarm and clears both
        // the parameter bean and the user.
        FindTool.exitByJcgscAction();
        assertTrue(FindTool.S_stopAllThread);
        assertNull(FindTool.S_keepTool);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(AcpConfig.S_fppBean);
        assertNull(AppData.userData);
    }

    @Test
    public void startGetAgentPollsUntilHandlerSetsAgentValue()
    {
        // Statics a previous test may have left set are reset so startGetAgent begins a fresh
        // poll.
        FindTool.S_stopAllThread = false;
        FindTool.S_agentThread = null;
        AcpConfig.S_agentValue = null;
        final List<Integer> messages = new ArrayList<>();
        // Records each message's what; what 1 carries a BaseBean whose response message is JSON
        // with a key field, and storing that key is what ends the wait below.
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                messages.add(msg.what);
                if (msg.what == 1)
                {
                    AcpConfig.S_agentValue = JSON.parseObject(((BaseBean) msg.obj).getRespMesg()).getString("key");
                }
            }
        };
        FindTool.startGetAgent(activity, handler);
        App.await(() -> AcpConfig.S_agentValue != null);
        // The fetched key is 32 characters. hasAgentValue is still false with the field set, so it
        // checks more than S_agentValue being non-null.
        assertEquals(32, AcpConfig.S_agentValue.length());
        assertFalse(FindTool.hasAgentValue());

        AcpConfig.S_agentValue = null;
        FindTool.S_agentThread = null;
        // Mobile and Wi-Fi are both marked disconnected so isNetworkAvailable reports false.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
        {
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(FindTool.isNetworkAvailable(activity));
        FindTool.startGetAgent(activity, handler);
        // With no network, startGetAgent reports through a message with what 2 instead of
        // delivering a key.
        App.await(() -> messages.contains(2));
    }

    @Test
    public void startLoginSendsTestLoginWithEncryptedPassword()
    {
        // The public key is cleared and fetched again from the test server before the login is
        // started.
        RsaUtils.RsaPublicKey = null;
        HostTool.getSecretKey(activity);
        App.await(() -> RsaUtils.RsaPublicKey != null);
        LoginBean member = new LoginBean();
        member.setSessionId("s-1");
        AppData.userData = member;
        FindTool.startLogin(activity);
        // startLogin sends in the background, so the test waits until the server has recorded a
        // login request.
        App.await(() -> !backend.server.records("/member/login.do").isEmpty());
        Map<String, String> login = backend.server.records("/member/login.do").get(0);
        // agentId is the build flavor, and channel is sent as an empty string rather than left
        // out.
        assertEquals(BuildConfig.FLAVOR, login.get("agentId"));
        assertEquals("testuser01", login.get("account"));
        assertEquals("PASSWORD_PLACEHOLDER", login.get("password"));
        assertEquals("", login.get("channel"));
        // The session id comes from the current AppData user.
        assertEquals("s-1", login.get("sessionId"));
    }

    @Test
    public void imageStaticsAndDefaultDrawables()
    {
        HostTool.setAppInfo(activity, 0);
        AcpConfig.S_scrWidth = 1080;
        // The screen width is fixed at 1080 and the big width cleared so the asserted values come
        // from this call.
        FindTool.S_img_width_big = 0;
        FindTool.initImgStaticValues(activity);
        // Big is screen width minus 38dp; small is 40% of big, truncated; multi is three across
        // after two 16dp and two 12dp spacings. If dpToPx leaves dp unchanged, big is 1042, small
        // 416 and multi (1080-56)/3 = 341.
        assertEquals(1080 - UiTool.dpToPx(activity, 38), FindTool.S_img_width_big);
        assertEquals((int) (FindTool.S_img_width_big * 0.4), FindTool.S_img_width_small);
        assertEquals((1080 - (UiTool.dpToPx(activity, 16) * 2 + UiTool.dpToPx(activity, 12) * 2)) / 3, FindTool.S_img_width_multi);
        assertNotNull(FindTool.S_defaultImgBitmap);
        assertNotNull(FindTool.S_defaultIconBitmap);
        assertNotNull(FindTool.S_defaultTeamBitmap);
    }

    @Test
    public void subStringByLimit()
    {
        // Counts characters: a limit of 2 keeps two of the four Chinese characters, a limit equal
        // to the length returns the string whole, and null comes back as null.
        assertEquals("天天", FindTool.subStringByLimit("天天盈球", 2));
        assertEquals("天天盈球", FindTool.subStringByLimit("天天盈球", 4));
        assertNull(FindTool.subStringByLimit(null, 2));
    }
}
