/*
 * Exercises WebviewUI, the in-app browser screen. It covers opening a page with a custom user
 * agent and login cookies, the two title-bar layouts, title and back-key handling, and reloads
 * triggered by login broadcasts. It also covers the JavaScript bridges, the file chooser and JS
 * alerts. open and web are shared with WapJumpToolTest. Login state sits in static
 * AcpConfig.S_fppBean and AppData.userData, which some tests set and logOut clears after each
 * test.
 */
package com.cysabex.widget.control.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.UiTool;
import com.velteren.member.domain.LoginBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebviewUITest
{
    /**
     * Its host ends in sportsapp.example, the domain whose cookies are read below.
     */
    static final String PAGE = "https://m.sportsapp.example/page";

    /**
     * Clears the static login state so a test that logs in does not leak it into the next one.
     */
    @After
    public void logOut()
    {
        AcpConfig.S_fppBean = null;
        AppData.userData = null;
    }

    /**
     * type changes behaviour such as back handling (newUserHd), and newNavigator picks the
     * title-bar layout.
     */
    static WebviewUI open(String url, String type, boolean newNavigator)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewUI.class)
                .putExtra("url", url).putExtra("type", type).putExtra("newNavigator", newNavigator);
        return Robolectric.buildActivity(WebviewUI.class, intent).setup().get();
    }

    /**
     * Shadow of the screen's WebView, used to read loaded URLs, extra headers and the installed
     * clients.
     */
    static ShadowWebView web(BaseWebviewUI ui)
    {
        return shadowOf(ui.webView);
    }

    @Test
    public void opensPageWithUserAgentAndCookies()
    {
        // The token and uuid set here must come back as jcob_token and device_uuid cookies on the
        // sportsapp domain.
        AcpConfig.S_fppBean = new FindPluginParamBean();
        AcpConfig.S_fppBean.token = "t1";
        AcpConfig.S_fppBean.uuid = "u1";
        WebviewUI ui = open(PAGE, "zixun", false);
        assertNotNull(ui.findViewById(UiTool.getResId("id", "swip_container")));
        // Before any title arrives, the bar shows the screen's default title.
        assertEquals("天天盈球", ui.txtTitle.getText().toString());
        assertTrue(ui.webView.getSettings().getUserAgentString().endsWith(";jcob-app qqbrowser"));
        // The share view starts hidden.
        assertEquals(View.GONE, ui.viewShare.getVisibility());
        assertEquals(PAGE, web(ui).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(".sportsapp.example");
        assertTrue(cookies, cookies.contains("device_uuid=u1") && cookies.contains("jcob_token=t1"));
    }

    @Test
    public void newNavigatorLayoutBackCloses()
    {
        WebviewUI ui = open(PAGE, "zixun", true);
        assertNotNull(ui.findViewById(UiTool.getResId("id", "tv_name_bar")));
        // The new-navigator layout has a name bar and no swipe container.
        assertNull(ui.findViewById(UiTool.getResId("id", "swip_container")));
        web(ui).setCanGoBack(true);
        // In this layout the back view closes the screen even though the WebView could go back.
        ui.txtBack.performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void titleFollowsPageAndBackKeyGoesBackOrCloses()
    {
        WebviewUI ui = open(PAGE, "zixun", false);
        // An empty title keeps the default, while a non-empty one replaces it.
        web(ui).getWebChromeClient().onReceivedTitle(ui.webView, "");
        assertEquals("天天盈球", ui.txtTitle.getText().toString());
        web(ui).getWebChromeClient().onReceivedTitle(ui.webView, "赛事");
        assertEquals("赛事", ui.txtTitle.getText().toString());
        // When the page finishes, the bar takes the WebView's own title.
        web(ui).getWebViewClient().onPageFinished(ui.webView, PAGE);
        assertEquals(ui.webView.getTitle(), ui.txtTitle.getText().toString());

        web(ui).setCanGoBack(true);
        // While the WebView can go back, the back key steps back once, returns true and leaves the
        // screen open; the close view still finishes it.
        assertTrue(ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web(ui).getGoBackInvocations());
        assertFalse(ui.isFinishing());
        ui.txtClose.performClick();
        assertTrue(ui.isFinishing());

        // For type newUserHd the back key closes the screen without stepping back, as the zero
        // goBack count shows.
        WebviewUI hd = open(PAGE, "newUserHd", false);
        web(hd).setCanGoBack(true);
        hd.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hd.isFinishing());
        assertEquals(0, web(hd).getGoBackInvocations());
    }

    @Test
    public void loginAndProfileBroadcastsReload()
    {
        // The trailing '#' is dropped on reload, so "?a=1#" is reloaded as "?a=1".
        WebviewUI ui = open(PAGE + "?a=1#", "zixun", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("intent_loginsecced"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE + "?a=1", web(ui).getLastLoadedUrl());

        LoginBean user = new LoginBean();
        user.setSessionId("s-1");
        AppData.userData = user;
        AcpConfig.S_fppBean = new FindPluginParamBean();
        AcpConfig.S_fppBean.token = "t1";
        // With a session and a token set, the profile broadcast reloads with sourceCode and
        // sourceAction joined by '&', because the URL already has a query.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("intent_subinfosecced"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE + "?a=1&sourceCode=clientRedirect&sourceAction=completeInfo", web(ui).getLastLoadedUrl());

        WebviewUI plain = open(PAGE, "zixun", false);
        // On a URL without a query, refreshWebview("2") adds the same parameters after '?'.
        plain.refreshWebview("2");
        assertEquals(PAGE + "?sourceCode=clientRedirect&sourceAction=completeInfo", web(plain).getLastLoadedUrl());
    }

    @Test
    public void jsBridgesShareDownloadAndClose() throws Exception
    {
        WebviewUI ui = open(PAGE, "zixun", false);
        BaseWebviewUI.MyAndroidJs js = (BaseWebviewUI.MyAndroidJs) web(ui).getJavascriptInterface("GetShareParam");
        BaseWebviewUI.AndroidJsObject android = (BaseWebviewUI.AndroidJsObject) web(ui).getJavascriptInterface("androidObject");
        // The WebView exposes to the page only the methods so annotated.
        assertNotNull(js.getClass().getMethod("processParam", String.class, int.class).getAnnotation(JavascriptInterface.class));
        assertNotNull(js.getClass().getMethod("processNoParam").getAnnotation(JavascriptInterface.class));
        assertNotNull(android.getClass().getMethod("downloadFile", String.class).getAnnotation(JavascriptInterface.class));
        assertNotNull(android.getClass().getMethod("closeReportView").getAnnotation(JavascriptInterface.class));
        // processParam types: 1 sets mActId, 3 the share URL, 5 mNotifyStr, and 8 the return URL
        // plus the share popup; the results are checked after the looper runs.
        js.processParam("a9", 1);
        js.processParam("https://m.sportsapp.example/share", 3);
        js.processParam("done", 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a9", ui.mActId);
        assertEquals("done", ui.mNotifyStr);

        // Progress has not reached 100 yet, so the share shows the not-finished toast instead of
        // the popup; the share URL stored by type 3 stays set.
        js.processNoParam();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.sportsapp.example/share", ui.shareUrl);
        assertEquals(ui.getString(UiTool.getResId("string", "control_wx_not_finish_loading")), ShadowToast.getTextOfLatestToast());

        // After progress 100 is reported, type 8 does open the share popup.
        web(ui).getWebChromeClient().onProgressChanged(ui.webView, 100);
        js.processParam("https://m.sportsapp.example/back", 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.sportsapp.example/back", ui.mShareReturnUrl);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // An ftp URL starts nothing, while an https URL starts an intent with that URI as its
        // data.
        android.downloadFile("ftp://files.example/app.apk");
        assertNull(shadowOf(ui).getNextStartedActivity());
        android.downloadFile("https://files.example/app.apk");
        assertEquals(Uri.parse("https://files.example/app.apk"), shadowOf(ui).getNextStartedActivity().getData());
        // closeReportView sets RESULT_OK and finishes the screen once the looper runs.
        android.closeReportView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        assertTrue(ui.isFinishing());
    }

    /**
     * Android's WebView provider parses the chooser's result; Robolectric has none, so a minimal
     * one stands in for it.
     */
    private static void installWebViewProvider()
    {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        // The Statics proxy answers parseFileChooserResult only for RESULT_OK, returning the
        // result intent's data as a one-element array, and returns null in every other case.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> "parseFileChooserResult".equals(method.getName()) && (int) args[0] == Activity.RESULT_OK
                        ? new Uri[]{((Intent) args[1]).getData()} : null);
        // The provider proxy returns that Statics from getStatics and null from every other
        // method.
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> "getStatics".equals(method.getName()) ? statics : null);
        // WebViewFactory hands out this cached instance, so parsing the chooser result reaches the
        // proxies above.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }

    @Test
    public void fileChooserResultAndAlert()
    {
        WebviewUI ui = open(PAGE, "zixun", false);
        // A one-slot array lets the lambda store the value passed to the callback.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams()
        {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        installWebViewProvider();
        // onShowFileChooser returns true and starts the params' intent for a result.
        assertTrue(web(ui).getWebChromeClient().onShowFileChooser(ui.webView, callback, params));
        Intent request = shadowOf(ui).getNextStartedActivityForResult().intent;
        // Delivering RESULT_OK with a content URI must pass exactly that URI to the page's
        // callback.
        shadowOf(ui).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), chosen[0][0]);

        final boolean[] confirmed = new boolean[1];
        // The JsResult's receiver records whether the alert was confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(web(ui).getWebChromeClient().onJsAlert(ui.webView, PAGE, "提示内容", result));
        // onJsAlert shows an AlertDialog carrying the page's message.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示内容", shadowOf(alert).getMessage().toString());
        // The positive button confirms the JsResult, which is seen after the looper runs.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
}
