/*
 * Robolectric tests of the OaidPlugin Cordova plugin and of OAIDHelper. getOaid answers cert_error
 * until initOaid is given a PEM certificate. initOaid without an argument, and any unknown action,
 * answer ERROR with handled false. getImei answers OK with a null message, and OAIDHelper calls
 * its listener exactly once with an OAID.
 */
package com.cydatix.yingqiu.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydatix.yingqiudashi.App;
import com.cydatix.yingqiudashi.MainActivity;

import cj.mobilead.utils.OAIDHelper;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OaidPluginTest
{
    /**
     * A certificate in PEM form; the test only needs initOaid to accept it, after which getOaid no
     * longer ends in "_error".
     */
    private static final String PEM = "-----BEGIN CERTIFICATE-----\nMIIBszCCAVmgAwIBAgIU\n-----END CERTIFICATE-----\n";
    private final MainActivity main = App.start();

    @Test
    public void certErrorThenOaidAfterInitWithPem() throws Exception
    {
        // Text that is not a certificate makes the next getOaid answer cert_error.
        App.execute(main, "OaidPlugin", "initOaid", "not a certificate");
        assertEquals("cert_error", App.execute(main, "OaidPlugin", "getOaid").last().getStrMessage());

        App.Callback init = App.execute(main, "OaidPlugin", "initOaid", PEM);
        // initOaid answers "initing" at once, and the OAID is then read by the following getOaid
        // call.
        assertEquals("initing", init.last().getStrMessage());
        String oaid = App.execute(main, "OaidPlugin", "getOaid").last().getStrMessage();
        assertNotNull(oaid);
        assertFalse(oaid.endsWith("_error"));
    }

    @Test
    public void initOaidWithoutArgumentIsRefused() throws Exception
    {
        App.Callback callback = App.execute(main, "OaidPlugin", "initOaid");
        // The call fails before it is handled, so handled is false, yet an ERROR result whose
        // message starts with the action name still reaches the callback.
        assertFalse(callback.handled);
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
        assertTrue(callback.last().getStrMessage().startsWith("initOaid: "));
    }

    @Test
    public void unknownActionAnswersError() throws Exception
    {
        App.Callback callback = App.execute(main, "OaidPlugin", "getVaid");
        assertFalse(callback.handled);
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
        // The name of the unknown action is echoed in the error message.
        assertEquals("getVaid action not support", callback.last().getStrMessage());
    }

    @Test
    public void imeiIsNullFromApi29()
    {
        PluginResult result = null;
        // Any exception is rethrown as AssertionError, so the test method needs no throws clause.
        try
        {
            result = App.execute(main, "OaidPlugin", "getImei").last();
        } catch (Exception e)
        {
            throw new AssertionError(e);
        }
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The IMEI is reported as an OK result with a null message rather than as an error.
        assertNull(result.getStrMessage());
    }

    @Test
    public void oaidHelperHandsOaidToListener()
    {
        final List<String> ids = new ArrayList<>();
        new OAIDHelper(new OAIDHelper.AppIdsUpdater()
        {
            @Override
            public void OnIdsValid(String oaid)
            {
                ids.add(oaid);
            }

            @Override
            public void OnError(String msg)
            {
                ids.add("error " + msg);
            }
        }).getDeviceIds(main);
        // Exactly one call, and it is OnIdsValid rather than OnError; the count is read right
        // after getDeviceIds, so the listener must have been called before that call returns.
        assertEquals(1, ids.size());
        assertFalse(ids.get(0).startsWith("error"));
    }
}
