package com.cydatix.yingqiudashi;

import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the app as Android does and reaches into the running Cordova shell.
 */
public class App
{
    public static MainActivity start()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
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
        return org.robolectric.Shadows.shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
    }

    public static CordovaPlugin plugin(CordovaActivity activity, String service)
    {
        return appView(activity).getPluginManager().getPlugin(service);
    }
}
