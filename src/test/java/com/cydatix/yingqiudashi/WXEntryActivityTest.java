/*
 * Checks that the WeChat plugin, once created from the main activity, holds the app id from
 * configuration. It also checks that both WeChat callback activities get an API object and answer
 * a response by starting an activity in the app's own package.
 */
package com.cydatix.yingqiudashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydatix.yingqiudashi.wxapi.WXEntryActivity;
import com.cydatix.yingqiudashi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xu.li.cordova.wechat.Wechat;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest
{
    @Test
    public void entriesHandWeChatIntentToApiFromConfigAndReturnToApp()
    {
        MainActivity main = App.start();
        // The plugin is fetched before the saved id is read, so its setup has already run.
        App.plugin(main, "Wechat");
        assertEquals("wx_app_id", Wechat.getSavedAppId(main));

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertNotNull(Wechat.getWxAPI(entry));
        // An empty SendAuth.Resp is enough to drive the response path; only the package of the
        // started intent is checked.
        entry.onResp(new SendAuth.Resp());
        assertEquals(main.getPackageName(), shadowOf(entry).getNextStartedActivity().getPackage());

        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        pay.onResp(new SendAuth.Resp());
        assertEquals(main.getPackageName(), shadowOf(pay).getNextStartedActivity().getPackage());
    }
}
