package com.cydatix.yingqiu.plugins;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

/**
 * Cordova plugin that hands urls from the native screens to the running web page, as the
 * document event "nativeOpenH5" carrying the url.
 */
public class CydatixClient extends CordovaPlugin {
    private static CydatixClient instance;

    @Override
    protected void pluginInitialize() {
        instance = this;
    }

    public static void nativeOpenH5(String url) {
        final CydatixClient client = instance;
        if (client == null) {
            return;
        }
        final String js = "javascript:cordova.fireDocumentEvent('nativeOpenH5', {url: " + JSONObject.quote(url) + "});";
        client.cordova.getActivity().runOnUiThread(() -> client.webView.loadUrl(js));
    }
}
