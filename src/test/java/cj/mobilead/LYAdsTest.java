/*
 * Robolectric tests of the LYAds Cordova plugin, called as the web page calls it. They check that
 * init sets the ad SDK's flags and OAID, that an empty app key reports an error, and that init
 * drops quick-app launches. They also check that startSplash opens SplashActivity for a result and
 * answers success only after the splash returns to MainActivity. Each test starts MainActivity
 * through App.start, and afterwards the host Instrumentation is put back in place of any proxy
 * that init installed.
 */
package cj.mobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import cj.mobile.CJMobileAd;
import cj.mobilead.ad.SplashActivity;

import com.cydatix.yingqiudashi.App;
import com.cydatix.yingqiudashi.MainActivity;
import com.cydatix.yingqiudashi.R;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LYAdsTest
{
    /**
     * JUnit makes a new test instance per test method, so each test gets a freshly started
     * MainActivity.
     */
    private final MainActivity main = App.start();

    @After
    public void restoreInstrumentation()
    {
        // Otherwise the proxy that init puts in front of Instrumentation would stay in place for
        // Robolectric's teardown and for the next test.
        App.restoreInstrumentation(main);
    }

    @Test
    public void initWithAppKeySucceedsAndHandsOaidToSdk() throws Exception
    {
        App.Callback callback = App.execute(main, "LYAds", "init");
        assertTrue(callback.handled);
        assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
        // After init, privacy compliance is on, app-list use is off and the SDK has been given an
        // OAID.
        assertTrue(CJMobileAd.privacyCompliance);
        assertFalse(CJMobileAd.canUseAppList);
        assertNotNull(CJMobileAd.oaid);
    }

    @Test
    public void initWithEmptyAppKeyReportsSdkMessage() throws Exception
    {
        // The plugin is looked up first, then its static appKey is emptied, so init runs with an
        // empty key.
        App.plugin(main, "LYAds");
        LYAds.appKey = "";
        App.Callback callback = App.execute(main, "LYAds", "init");
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
        // The error message that reaches the page is the SDK's own text.
        assertEquals("app key is empty", callback.last().getStrMessage());
    }

    @Test
    public void initDropsQuickAppLaunchesOnly() throws Exception
    {
        App.execute(main, "LYAds", "init");
        // A plain activity launches one intent for each quick-app scheme and then one https
        // intent; of these, only the https launch may reach the host Instrumentation.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String scheme : new String[]{"hap", "hwfastapp", "hiapp", "hww", "fastapp", "quickapp", "brid"})
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://app/page")));
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")));
        ShadowActivity launches = App.restoreInstrumentation(activity);
        // The activity keeps the filter; a launch that no activity takes fails for the caller, as without it.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A market link that no activity handles still throws for the caller, so the filter does
        // not swallow failures.
        assertThrows(ActivityNotFoundException.class, () -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"))));
        // Exactly one launch went through, the https one; every quick-app launch was dropped.
        assertEquals("https", launches.getNextStartedActivity().getScheme());
        assertNull(launches.getNextStartedActivity());
    }

    @Test
    public void dispatchAcceptsXxxAndRefusesUnknown() throws Exception
    {
        // xxx is accepted but sends nothing back, while any other action returns handled false.
        App.Callback xxx = App.execute(main, "LYAds", "xxx");
        assertTrue(xxx.handled);
        assertTrue(xxx.results.isEmpty());
        assertFalse(App.execute(main, "LYAds", "unknown").handled);
    }

    @Test
    public void splashShowsAdAndReturnsOnClose() throws Exception
    {
        App.execute(main, "LYAds", "init");
        // startSplash sends no result at once; its callback is answered only when the splash has
        // returned.
        App.Callback callback = App.execute(main, "LYAds", "startSplash");
        ActivityController<SplashActivity> splash = launchSplash(callback);
        ViewGroup container = splash.get().findViewById(R.id.fl_splash);
        // The ad view is the single child added to the splash container.
        assertEquals(1, container.getChildCount());

        // Six seconds of main-looper time let the splash close on its own without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertReturnedToMain(splash, callback);
    }

    @Test
    public void splashReturnsOnErrorWithoutAd() throws Exception
    {
        App.plugin(main, "LYAds");
        LYAds.appKey = "";
        App.execute(main, "LYAds", "init");
        App.Callback callback = App.execute(main, "LYAds", "startSplash");
        ActivityController<SplashActivity> splash = launchSplash(callback);
        // With no app key no ad view is added, and the error path alone takes the app back to
        // MainActivity.
        assertEquals(0, ((ViewGroup) splash.get().findViewById(R.id.fl_splash)).getChildCount());
        assertReturnedToMain(splash, callback);
    }

    @Test
    public void splashReturnsWhenComingBackAfterClick() throws Exception
    {
        App.execute(main, "LYAds", "init");
        App.Callback callback = App.execute(main, "LYAds", "startSplash");
        ActivityController<SplashActivity> splash = launchSplash(callback);
        ((ViewGroup) splash.get().findViewById(R.id.fl_splash)).getChildAt(0).performClick();
        // A click on the ad does not finish the splash; it waits for the screen to come back.
        assertFalse(splash.get().isFinishing());
        // Leaving and re-entering the splash, as when the user returns from the ad's target, is
        // what makes it go back to MainActivity.
        splash.pause().stop().restart().start().resume();
        assertReturnedToMain(splash, callback);
    }

    /**
     * Polls up to 100 times, 20 ms apart (about two seconds), for the for-result launch that
     * startSplash makes, so the launch may arrive after execute returns; it then builds
     * SplashActivity from that intent and runs pending main-looper tasks so the ad is shown or
     * fails.
     */
    private ActivityController<SplashActivity> launchSplash(App.Callback callback) throws Exception
    {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 100 && started == null; i++)
        {
            Thread.sleep(20);
            // Each poll restores the host Instrumentation first, because that is where the launch
            // is recorded.
            started = App.restoreInstrumentation(main).getNextStartedActivityForResult();
        }
        // If no launch arrived in time, started is still null and this line fails with
        // NullPointerException; 999 is the request code that startSplash uses.
        assertEquals(999, started.requestCode);
        assertEquals(SplashActivity.class.getName(), started.intent.getComponent().getClassName());
        // There is no result yet, because success is sent only after the splash finishes.
        assertTrue(callback.results.isEmpty());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Checks that the splash is finishing and that MainActivity was started again, then delivers
     * the splash's RESULT_CANCELED result to MainActivity, which is what makes the plugin send
     * success.
     */
    private void assertReturnedToMain(ActivityController<SplashActivity> splash, App.Callback callback)
    {
        assertTrue(splash.get().isFinishing());
        Intent next = App.restoreInstrumentation(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(main).receiveResult(new Intent(main, SplashActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("success", callback.last().getStrMessage());
    }
}
