package com.cydatix.yingqiudashi;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Looper;
import android.webkit.WebView;

import cj.mobilead.LYAds;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does and reaches into the running Cordova shell.
 */
public class App
{
    public static MainActivity start()
    {
        // Android sets the process's ActivityThread at start; Robolectric keeps its own elsewhere.
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", RuntimeEnvironment.getActivityThread());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The host's own Instrumentation, under any proxy that LYAds put in front of it: it records
     * the launches that went through.
     */
    public static Instrumentation hostInstrumentation()
    {
        Instrumentation instrumentation = RuntimeEnvironment.getActivityThread() == null ? null
                : ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        while (instrumentation instanceof LYAds.InstrumentationProxy)
        {
            instrumentation = ReflectionHelpers.getField(instrumentation, "mInstrumentation");
        }
        return instrumentation;
    }

    /**
     * Puts the host's Instrumentation back, so Robolectric reads the launches it recorded and can
     * finish the test with it.
     */
    public static ShadowActivity restoreInstrumentation(Activity activity)
    {
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInstrumentation", hostInstrumentation());
        return Shadows.shadowOf(activity);
    }

    public static CordovaWebView appView(CordovaActivity activity)
    {
        try
        {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    public static String loadedUrl(CordovaActivity activity)
    {
        return Shadows.shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
    }

    /**
     * Runs a plugin action as the web page does and returns what reached its callback.
     */
    public static Callback execute(CordovaActivity activity, String service, String action, Object... args) throws JSONException
    {
        Callback callback = new Callback(appView(activity));
        callback.handled = plugin(activity, service).execute(action, new JSONArray(Arrays.asList(args)), callback);
        return callback;
    }

    public static class Callback extends CallbackContext
    {
        public boolean handled;
        public final List<PluginResult> results = new ArrayList<>();

        Callback(CordovaWebView webView)
        {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result)
        {
            results.add(result);
        }

        public PluginResult last()
        {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }
    }

    /**
     * Lets the main looper run, as Android does, until the condition holds.
     */
    public static void await(BooleanSupplier condition)
    {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean())
        {
            throw new AssertionError("timed out");
        }
    }

    public static CordovaPlugin plugin(CordovaActivity activity, String service)
    {
        return appView(activity).getPluginManager().getPlugin(service);
    }
}
