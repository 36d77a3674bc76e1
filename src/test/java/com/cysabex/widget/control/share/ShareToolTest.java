/*
 * Drives ShareTool.share with a ShareBean and the popup window it opens, then checks where each
 * target leads. Incomplete data gives a toast and no popup, and copy fills the clipboard. Weibo
 * starts an intent with text and an image, and WeChat friends needs WeChat to be installed. The
 * Backend rule runs a local server that records the parameters of share reports. State lives in
 * static AcpConfig and ControlConfig fields, so tests set the screen size, excluded parameters and
 * server URL themselves.
 */
package com.cysabex.widget.control.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import backend.Backend;

import com.cydatix.yingqiudashi.App;
import com.cysabex.widget.control.webview.BaseWebviewUI;
import com.cysabex.widget.control.webview.WebviewUI;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.UiTool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareToolTest
{
    /**
     * The rule's server keeps requests per path; records(path) gives each request's parameters as
     * a map.
     */
    @Rule
    public final Backend backend = new Backend();
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HostTool.setAppInfo(activity, 0);
        // G_excludeParamsSet is static and one test adds to it, so it is cleared before every
        // test.
        AcpConfig.G_excludeParamsSet.clear();
    }

    /**
     * Builds a bean with a fixed title, a fixed content and a URL carrying token and id
     * parameters. type picks the share kind; num is 50 in the test that expects the not-finished
     * toast and 100 everywhere else.
     */
    private ShareBean bean(int type, int num)
    {
        ShareBean bean = new ShareBean();
        bean.setContext(activity);
        bean.setShareType(type);
        bean.setNum(num);
        bean.setTitle("标题");
        bean.setContent("内容");
        bean.setUrl("https://m.app.example/page?token=t1&id=7");
        return bean;
    }

    /**
     * Returns the content view of the latest popup window and fails if that popup is not showing.
     */
    private View popup()
    {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Clicks one popup view, found by resource name, and checks that the click closed the popup.
     */
    private void click(String id)
    {
        View content = popup();
        content.findViewById(UiTool.getResId("id", id)).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void unfinishedDataShowsToastInsteadOfPopup()
    {
        ShareTool.share(bean(ShareTool.G_hdzx, 50));
        assertEquals(activity.getString(UiTool.getResId("string", "control_wx_not_finish_loading")), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Type G_zh also gives a toast instead of a popup, even with num 100; only the presence of
        // some toast is checked.
        ShareTool.share(bean(ShareTool.G_zh, 100));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void popupOffersSixTargetsCopyAndCancel()
    {
        ShareTool.share(bean(ShareTool.G_hdzx, 100));
        View content = popup();
        for (String id : new String[]{"layout_share_wxhy", "layout_share_pyq", "layout_share_sinawb", "layout_share_qq", "layout_share_qzone", "layout_share_copy"})
        {
            assertTrue(id, content.findViewById(UiTool.getResId("id", id)).hasOnClickListeners());
        }
        click("layout_share_copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the bean's full URL on the clipboard, including its token parameter.
        assertEquals("https://m.app.example/page?token=t1&id=7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second share opens a new popup, so the cancel view is checked on its own.
        ShareTool.share(bean(ShareTool.G_hdzx, 100));
        click("tv_cancel");
    }

    @Test
    public void weiboSharesPageTitleUrlWithShareTypeAndPicture()
    {
        // No screen has measured the display yet, as at the app's start.
        AcpConfig.S_scrWidth = AcpConfig.S_scrHeight = 0;
        // With "&token=" excluded, the expected Weibo text keeps id=7 but no longer has token=t1,
        // and it gains a shareType parameter after the page title.
        AcpConfig.G_excludeParamsSet.add("&token=");
        Intent open = new Intent(activity, WebviewUI.class).putExtra("url", "https://m.app.example/page?token=t1&id=7").putExtra("type", "zixun");
        // Opens the web screen on the same URL as the beans, with type zixun.
        WebviewUI page = Robolectric.buildActivity(WebviewUI.class, open).setup().get();
        WebView web = page.findViewById(UiTool.getResId("id", "uservipwebView"));
        // Robolectric's WebView has no provider to take its frame, so it gets the size its parent's layout gave it.
        View parent = (View) web.getParent();
        ReflectionHelpers.setField(web, "mRight", parent.getWidth());
        ReflectionHelpers.setField(web, "mBottom", parent.getHeight());
        // Progress 100 and a title are fed through the chrome client as if the page had loaded;
        // that title starts the Weibo text.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "赛事");
        ((BaseWebviewUI.MyAndroidJs) shadowOf(web).getJavascriptInterface("GetShareParam")).processParam("https://m.app.example/back", 8);
        // processParam with type 8 is followed by idling the main looper, after which the share
        // popup is showing.
        shadowOf(Looper.getMainLooper()).idle();
        click("layout_share_sinawb");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(WbShareHandler.WEIBO_PACKAGE, intent.getPackage());
        assertEquals("赛事https://m.app.example/page?id=7&shareType=2333290", intent.getStringExtra(Intent.EXTRA_TEXT));
        byte[] image = intent.getByteArrayExtra(WbShareHandler.EXTRA_IMAGE_DATA);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The shared image must decode to exactly the WebView's size, which is why the WebView's
        // right and bottom edges were copied from its parent.
        assertEquals(web.getWidth() + "x" + web.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
        // The chosen target is kept in the static ControlConfig.S_shareType.
        assertEquals(ShareTool.G_xlwb, ControlConfig.S_shareType);

        // Shared from the plain activity, a G_jsjc bean's Weibo text starts with its content,
        // while a G_hmdt bean with a planNo starts with its title.
        ShareTool.share(bean(ShareTool.G_jsjc, 100));
        click("layout_share_sinawb");
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("内容https://"));

        ShareBean plan = bean(ShareTool.G_hmdt, 100);
        plan.planNo = "p1";
        ShareTool.share(plan);
        click("layout_share_sinawb");
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("标题https://"));
    }

    @Test
    public void weChatFriendsNeedsWeChat()
    {
        ShareTool.share(bean(ShareTool.G_hdzx, 100));
        click("layout_share_wxhy");
        assertEquals(activity.getString(UiTool.getResId("string", "control_wx_not_load_wxapp")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRecordsReachBackend()
    {
        // afterGuessliveShare reads the static share type and success flag; with G_qqhy the
        // recorded shareType is 4.
        ControlConfig.S_shareType = ShareTool.G_qqhy;
        ControlConfig.S_isShareSuccess = true;
        ShareTool.afterGuessliveShare(AcpConfig.S_serverURL + ControlConfig.S_shareRecordUrl, activity);
        ShareTool.afterGuessliveShare(AcpConfig.S_serverURL + ControlConfig.S_shareRecordUrl, activity);
        ShareTool.sendStatics(activity, "a1", "done", "2");
        // The wait ends once the path holds two records, one carrying shareType and one carrying
        // actId.
        App.await(() -> backend.server.records(ControlConfig.S_shareRecordUrl).size() == 2);
        Map<String, String> guess = backend.server.records(ControlConfig.S_shareRecordUrl).get(0);
        Map<String, String> statics = backend.server.records(ControlConfig.S_shareRecordUrl).get(1);
        // The requests run asynchronously and may arrive in either order, so the maps are swapped
        // when the first one is the sendStatics record.
        if (guess.containsKey("actId"))
        {
            Map<String, String> swap = guess;
            guess = statics;
            statics = swap;
        }
        assertEquals("4", guess.get("shareType"));
        assertEquals("a1", statics.get("actId"));
        assertEquals("done", statics.get("notifyStr"));
        assertEquals("2", statics.get("notifyType"));

        // With S_serverURL pointing at port 1 on localhost, the message-id report still reaches
        // the test server, so that request does not go through S_serverURL.
        AcpConfig.S_serverURL = "http://127.0.0.1:1";
        ShareTool.sendStaticsForFind(activity, 42L);
        App.await(() -> !backend.server.records("/sns/core/shareSnsMsg.do").isEmpty());
        // The long 42 arrives as the string "42" under msgId.
        assertEquals("42", backend.server.records("/sns/core/shareSnsMsg.do").get(0).get("msgId"));
    }
}
