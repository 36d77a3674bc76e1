/*
 * A Cordova plugin that answers three actions from the web layer. initOaid hands a PEM string to
 * the shared OaidPluginManager singleton to start the identifier SDK. getOaid returns whatever
 * that singleton currently holds, and getImei reads the telephony device ID on older Android
 * versions. Because the manager may fill its value later through a callback, getOaid can still
 * return null right after initOaid succeeds.
 */
package com.cydatix.yingqiu.plugins;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class OaidPlugin extends CordovaPlugin {
    public final static String TAG = "OaidPlugin";

    private String packageId = null;
    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        // Loads the native library when Cordova creates the plugin, so it is present before any
        // action calls into the SDK.
        System.loadLibrary("msaoaidsec");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Action names match case-insensitively. Each error path returns false after reporting;
        // every handled action falls through to true.
        if ("initOaid".equalsIgnoreCase(action)) {
            try {
                // A missing first argument throws JSONException, which the catch below reports
                // as an error with its cause.
                String pemString = args.getString(0);
                if (pemString == null) {
                    callbackContext.error(action + ": pem error");
                    return false;
                }

                OaidPluginManager.getInstance().InitOaidSdk(cordova.getActivity(), pemString);
                Log.w(TAG, "initOaid:time:"+System.currentTimeMillis());
                // "initing" is reported as soon as the call returns. InitOaidSdk only logs
                // failures, so this success says nothing about the outcome, and callers must use
                // getOaid to see it.
                callbackContext.success("initing");
            } catch (Exception e) {
                callbackContext.error(action + ": " + e.getMessage());
                return false;
            }
        } else if ("getOaid".equalsIgnoreCase(action)) {
            Log.w(TAG, "getOaid:"+OaidPluginManager.getInstance().getOaid()+"time:"+System.currentTimeMillis());
            // The value may be null, an error marker such as "cert_error", or the identifier
            // itself.
            callbackContext.success(OaidPluginManager.getInstance().getOaid());

        } else if ("getImei".equalsIgnoreCase(action)) {
            Log.w(TAG, "getImei:"+getImei(cordova.getActivity()));
            callbackContext.success(getImei(cordova.getActivity()));

        } else {
            callbackContext.error(action + " action not support");
            return false;
        }
        return true;
    }

    /**
     * The first call with non-null preferences caches the "packageid" value, defaulting to an
     * empty string. Null preferences leave the cache null for a later call.
     */
    public String getPackageId(final CordovaPreferences f_preferences) {
        if (packageId == null && f_preferences != null) {
            packageId = f_preferences.getString("packageid","");
        }
        return packageId;
    }

    public String getImei(Context context){
        // On Android Q and above the method returns null without touching the telephony service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            //imei只给系统，不给第三方软件
            return null;
        }else {
            // Any exception, including a null service or a denied permission, is swallowed, and
            // the method falls through to null.
            try {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getDeviceId();
            }catch (Exception e){
            }
        }
        return null;
    }
}
