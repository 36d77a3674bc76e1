/*
 * Tests how WebviewUI's WebViewClient routes followed links through WapJumpTool. The login page
 * opens MainActivity with a LOGIN_BET extra, and app links and custom schemes become intents for
 * other apps. An Alipay web page is rebuilt into an intent: link, a jcob link closes the screen
 * and is passed into the main page's JavaScript, and a hidden charge page opens NoDisplayWebView.
 * Other links load in place with a Referer header.
 */
package com.cysabex.widget.control.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cydatix.yingqiudashi.App;
import com.cydatix.yingqiudashi.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WapJumpToolTest
{
    /**
     * Built anew for every test, so each test starts from a screen that has loaded
     * WebviewUITest.PAGE.
     */
    private final WebviewUI ui = WebviewUITest.open(WebviewUITest.PAGE, "zixun", false);

    /**
     * Follows a link the way the page does: through the screen's WebViewClient.
     */
    private Intent follow(String url)
    {
        WebviewUITest.web(ui).getWebViewClient().shouldOverrideUrlLoading(ui.webView, url);
        // Robolectric returns null here when the link loaded in place and no activity was started.
        return shadowOf(ui).getNextStartedActivity();
    }

    @Test
    public void loginPageOpensAppLogin()
    {
        Intent intent = follow("https://m.sportsapp.example/m/login.do");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("LOGIN_BET"));
    }

    @Test
    public void appLinksOpenTheirApps()
    {
        assertEquals(Uri.parse("https://dl.sportsapp.example/app.apk"), follow("https://dl.sportsapp.example/app.apk").getData());
        assertEquals("weixin", follow("weixin://wap/pay?prepayid=1").getScheme());
        assertEquals("alipays", follow("alipays://platformapi/startapp?saId=10000007").getScheme());
        // An intent: URL is parsed into its scheme and package and marked browsable before it is
        // started.
        Intent alipay = follow("intent://platformapi/startapp?saId=10000007#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end");
        assertEquals("alipays", alipay.getScheme());
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));
        // tel: links open the dialer with ACTION_DIAL rather than placing a call.
        Intent dial = follow("tel:4008000000");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("mqqapi", follow("mqqapi://forward/url?src_type=web").getScheme());
    }

    @Test
    public void weixinWithoutWeChatShowsToast()
    {
        // checkActivities(true) makes starting an intent with no matching activity throw, so the
        // missing WeChat app is noticed and the toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        follow("weixin://wap/pay?prepayid=1");
        assertEquals("请安装最新版的微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPageIsRebuiltAsIntentLink()
    {
        String url = "https://ds.alipay.com/?from=mobilecodec&scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FsaId%3D10000007";
        assertEquals("intent://platformapi/startapp?from=mobilecodec&scheme=alipays&saId=10000007#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end",
                WapJumpTool.reConstructionAlipayUrl("https://ds.alipay.com/?from=mobilecodec&scheme=alipays://platformapi/startapp?saId=10000007"));
        Intent intent = follow(url);
        assertEquals("alipays", intent.getScheme());
        assertEquals("com.eg.android.AlipayGphone", intent.getPackage());
    }

    @Test
    public void jcobLinkClosesScreenAndReachesWebPage()
    {
        MainActivity main = App.start();
        follow("jcob://open?page=match");
        assertTrue(ui.isFinishing());
        // Idling the main looper lets the posted JavaScript call reach the main activity's web
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        String js = App.loadedUrl(main);
        // The link reaches the page as a JSON-quoted string argument of the nativeOpenH5 document
        // event.
        assertTrue(js, js.startsWith("javascript:cordova.fireDocumentEvent('nativeOpenH5'") && js.contains(JSONObject.quote("jcob://open?page=match")));
    }

    @Test
    public void hiddenChargePageGoesToNoDisplayWebView()
    {
        // This charge URL, with openFlag=0 in its fragment route, opens NoDisplayWebView, which
        // loads it unchanged.
        String url = "https://m.sportsapp.example/#/chargeIng/pay?openFlag=0";
        Intent intent = follow(url);
        assertEquals(NoDisplayWebView.class.getName(), intent.getComponent().getClassName());
        NoDisplayWebView hidden = Robolectric.buildActivity(NoDisplayWebView.class, intent).setup().get();
        assertEquals(url, shadowOf(hidden.webView).getLastLoadedUrl());
    }

    @Test
    public void otherLinksLoadWithReferer()
    {
        follow("https://m.sportsapp.example/next");
        assertEquals("https://m.sportsapp.example/next", WebviewUITest.web(ui).getLastLoadedUrl());
        // The Referer is the page the screen currently shows.
        assertEquals(WebviewUITest.PAGE, WebviewUITest.web(ui).getLastAdditionalHttpHeaders().get("Referer"));

        // A link to the recharge gateway comes first; the next ordinary link then carries the
        // card-pay origin as its Referer instead of the page shown.
        WebviewUITest.web(ui).getWebViewClient().shouldOverrideUrlLoading(ui.webView, "http://recharge.paygate.example/pay");
        follow("https://m.sportsapp.example/after");
        assertEquals("https://center.cardpay.example", WebviewUITest.web(ui).getLastAdditionalHttpHeaders().get("Referer"));

        // A screen whose web view has committed no page yet.
        WebviewUI blank = WebviewUITest.open("", "zixun", false);
        WebviewUITest.web(blank).getWebViewClient().shouldOverrideUrlLoading(blank.webView, "https://m.sportsapp.example/first");
        assertEquals("https://m.sportsapp.example/first", WebviewUITest.web(blank).getLastLoadedUrl());
        // With no committed page, no Referer header is sent at all.
        assertFalse(WebviewUITest.web(blank).getLastAdditionalHttpHeaders().containsKey("Referer"));
    }
}
