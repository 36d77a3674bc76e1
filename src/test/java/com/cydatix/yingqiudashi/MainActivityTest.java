/*
 * Starts the main activity through the App helper and checks what it set up: the URL it loaded,
 * the Java class behind each named plugin, and that the bundled www/cordova.js asset defines
 * fireDocumentEvent.
 */
package com.cydatix.yingqiudashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startLoadsLaunchPageWithConfiguredPlugins() throws Exception
    {
        MainActivity activity = App.start();
        assertEquals("https://localhost/index.html", App.loadedUrl(activity));
        assertTrue(App.plugin(activity, "LYAds") instanceof cj.mobilead.LYAds);
        assertTrue(App.plugin(activity, "OaidPlugin") instanceof com.cydatix.yingqiu.plugins.OaidPlugin);
        assertTrue(App.plugin(activity, "Wechat") instanceof xu.li.cordova.wechat.Wechat);
        // try-with-resources closes the asset stream even when the contains check fails.
        try (InputStream cordovaJs = activity.getAssets().open("www/cordova.js"))
        {
            assertTrue(new String(cordovaJs.readAllBytes(), StandardCharsets.UTF_8).contains("fireDocumentEvent: function"));
        }
    }
}
