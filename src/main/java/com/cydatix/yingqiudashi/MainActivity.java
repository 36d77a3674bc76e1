/*
 * Entry screen of the app: a Cordova activity that, once Cordova's own setup has run, loads the
 * launch page into its web view.
 */
package com.cydatix.yingqiudashi;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }
}
