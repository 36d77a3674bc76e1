/*
 * Exercises HostTool's setup against the Backend rule. It covers app info copied into AcpConfig,
 * the secret-key fetch that also rewrites the version header, and the server URL taken from a
 * saved preference or found by probing two domains. It also covers a device id from the Wi-Fi MAC
 * with a UUID fallback, and connectivity from the active network. Results land in static AcpConfig
 * fields and shared preferences, where later requests read them.
 */
package com.velteren.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import backend.Backend;
import backend.BackendServer;

import com.cydatix.yingqiudashi.App;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.sign.RsaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HostToolTest
{
    @Rule
    public final Backend backend = new Backend();
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void setAppInfoFillsConfig()
    {
        // Cleared so the last assert shows setAppInfo fills the IMEI itself.
        AcpConfig.S_mobileImei = null;
        HostTool.setAppInfo(context, 0);
        assertSame(context, AcpConfig.S_applicationContext);
        assertEquals("com.cydatix.yingqiudashi", AcpConfig.S_applicationPackageName);
        // The plain version header is client_ followed by the soft version.
        assertEquals("client_" + AcpConfig.S_softVersion, AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
        assertTrue(StringTool.isNotNull(AcpConfig.S_mobileImei));
    }

    @Test
    public void getSecretKeyStoresKeyAndEncryptsVersionHeader()
    {
        RsaUtils.RsaPublicKey = null;
        // Key and header are reset to the plain form so the change made by getSecretKey can be
        // seen.
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "client_" + AcpConfig.S_softVersion;
        HostTool.getSecretKey(context);
        App.await(() -> RsaUtils.RsaPublicKey != null);
        // Exactly one key request is made, and afterwards the header no longer equals its plain
        // form.
        assertEquals(1, backend.server.records("/support/secretKey.do").size());
        assertNotEquals("client_" + AcpConfig.S_softVersion, AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
        assertNotNull(AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
    }

    @Test
    public void setDomainUrlTakesSavedServerUrlFirstThenTheFasterDomain() throws Exception
    {
        // A saved serverURL is applied at once, before the method returns.
        SharedDataTool.setSharedData(context, "serverURL", "http://saved.app.example");
        HostTool.setDomainUrl(context);
        assertEquals("http://saved.app.example", AcpConfig.S_serverURL);

        // The hosts file points both domains at this machine, where a stand-in answers on their port.
        BackendServer domains = new BackendServer(80, backend.images);
        try
        {
            // An empty saved value makes the method probe the domains in the background, so the
            // test waits for the winner to be saved.
            SharedDataTool.setSharedData(context, "serverURL", "");
            HostTool.setDomainUrl(context);
            App.await(() -> StringTool.isNotNull(SharedDataTool.getSharedData(context, "serverURL")));
            String domain = AcpConfig.S_serverURL.substring("http://".length());
            // Either domain may win; the score URL is the same host with live. in front, and the
            // winner is written back to preferences.
            assertTrue(AcpConfig.S_serverURL, domain.equals("open.app.example") || domain.equals("mobile.app.example"));
            assertEquals("http://live." + domain, AcpConfig.S_serverScoreURL);
            assertEquals(AcpConfig.S_serverURL, SharedDataTool.getSharedData(context, "serverURL"));
        } finally
        {
            domains.stop();
        }
    }

    @Test
    public void imeiFallsBackToMacDigitsThenUuid()
    {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // From Android 6 every app reads this placeholder in place of the real MAC address.
        assertEquals("02:00:00:00:00:00", wifi.getConnectionInfo().getMacAddress());
        // With the placeholder MAC, the id falls back to the stored UUID.
        assertEquals(UUIDTool.getUUID(context), HostTool.getImei(context));

        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        ShadowWifiInfo wifiInfo = shadowOf(wifi.getConnectionInfo());
        wifiInfo.setMacAddress("0a:1b:2c:3d:4e:5f");
        // A readable MAC becomes the id with its colons removed.
        assertEquals("0a1b2c3d4e5f", HostTool.getImei(context));

        // A null MAC falls back to the UUID as well.
        wifiInfo.setMacAddress(null);
        assertEquals(UUIDTool.getUUID(context), HostTool.getImei(context));
    }

    @Test
    public void checkConnectedFollowsActiveNetwork()
    {
        // The test environment starts with an active network; removing it makes checkConnected
        // false.
        assertTrue(HostTool.checkConnected(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(HostTool.checkConnected(context));
    }
}
