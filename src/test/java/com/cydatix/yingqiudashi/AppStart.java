package com.cydatix.yingqiudashi;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as its host runs it: launches MainActivity under Robolectric and prints the page
 * it loads and the plugins Cordova registered from config.xml. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start()
    {
        MainActivity activity = App.start();
        System.out.println("MainActivity loaded " + App.loadedUrl(activity));
        for (PluginEntry entry : App.appView(activity).getPluginManager().getPluginEntries())
        {
            System.out.println("plugin " + entry.service + " -> " + entry.pluginClass);
        }
    }
}
