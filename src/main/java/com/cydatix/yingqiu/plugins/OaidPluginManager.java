/*
 * Holds the process-wide state for the identifier SDK through one eagerly created instance, which
 * both starts the SDK and serves as its listener. InitOaidSdk initialises the certificate once,
 * sets a global timeout and starts the SDK with this instance as callback. It then turns the
 * returned code into a log line and, for failures, a marker string in oaid. onSupport later
 * overwrites oaid with the identifier the supplier reports. Static and instance helpers read PEM
 * text from an asset and build that asset's name from a package id.
 */
package com.cydatix.yingqiu.plugins;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OaidPluginManager implements IIdentifierListener {
    public final static String TAG = "OaidPlugin";
    public final static String ASSET_FILE_NAME_CERT = ".cert.pem";

    public final static OaidPluginManager instance = new OaidPluginManager();
    /**
     * Becomes true only when InitCert returns true. A failed or throwing attempt leaves it false,
     * so the next InitOaidSdk call retries.
     */
    private boolean isCertInit = false;

    public boolean isSDKLogOn = true;

    public static OaidPluginManager getInstance() {
        return instance;
    }

    /**
     * Stays null until an error branch in InitOaidSdk or the onSupport callback assigns it.
     */
    public String oaid = null;

    public String getOaid() {
        return oaid;
    }

    public void InitOaidSdk(Context cxt, String pemString) {
        long starttime = System.currentTimeMillis();
        Log.w(TAG, "oaid init start:"+starttime);
        if (!this.isCertInit) {
            try {
                // Catching Error covers linkage failures from the native SDK. Afterwards
                // isCertInit keeps its false value.
                this.isCertInit = MdidSdkHelper.InitCert(cxt, pemString);
            } catch (Error e) {
                e.printStackTrace();
            }

            if (!this.isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        try {
        MdidSdkHelper.setGlobalTimeout(5000);
        }catch(Error e){
           e.printStackTrace();
        }

        // If InitSdk throws, errCode stays 0 and reaches the unknown-code branch, leaving oaid
        // unchanged.
        int errCode = 0;
        try {
            // Passing this makes onSupport on this same singleton receive the result, which is
            // where oaid gets the identifier.
            errCode = MdidSdkHelper.InitSdk(cxt, this.isSDKLogOn, true, false, false, this);
        } catch (Error e) {
            e.printStackTrace();
        }

        new IdSupplierImpl();

        // Codes the code logs as failures store a marker. For example, the certificate code sets
        // "cert_error". The sync-ok and async codes set nothing and leave oaid for onSupport to
        // fill.
        if (errCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            oaid = "cert_error";
        } else if (errCode == 1008612) {
            Log.w(TAG, "device not supported");
            oaid = "device_error";
        }
        else if (errCode == 1008613) {
            Log.w(TAG, "failed to load config file");
            oaid = "config_file_error";
        }
        else if (errCode == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            oaid = "device_man_error";
        }
        else if (errCode == 1008614) {
            Log.i(TAG, "result delay (async)");
        }
        else if (errCode == 1008615) {
            Log.w(TAG, "sdk call error");
            oaid = "sdk_init_error";
        }
        else if (errCode == 1008610) {
            Log.i(TAG, "result ok (sync)");
        }
        else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }
        Log.w(TAG, "oaid init end, time:"+(System.currentTimeMillis()-starttime));
    }

    @Override
    public void onSupport(IdSupplier ids) {
        // A null supplier keeps any earlier marker or identifier in oaid.
        if (ids == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        boolean support = ids.isSupported();
        boolean isLimit = ids.isLimited();
        // oaid is assigned inside this log message's concatenation. Deleting or trimming the log
        // call would also drop the update.
        Log.d(TAG, "onSupport: ids: " +
                ("support: " + (support ? "true" : "false")) +
                ",limit: " + (isLimit ? "true" : "false") +
                ",OAID: " + (oaid = ids.getOAID()));
        Log.w(TAG, "oaid callback success:"+System.currentTimeMillis());
    }

    /**
     * Reads the asset line by line and appends '\n' after every line, including the last, so the
     * PEM line layout is rebuilt. An IOException yields an empty string.
     */
    public static String loadPemFromAssetFile(Context ctx, String assetFileName) {
        try (InputStream in = ctx.getAssets().open(assetFileName);
             BufferedReader bfr = new BufferedReader(new InputStreamReader(in))) {
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = bfr.readLine()) != null) {
                result.append(line);
                result.append('\n');
            }
            return result.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    /**
     * A null id gives null. Otherwise the fixed suffix is appended, so "abc" becomes
     * "abc.cert.pem".
     */
    public String getCertName(String packageId){
        if(packageId == null){
            Log.e(TAG, "packageId error");
            return null;
        }
        Log.e(TAG, "获取证书:"+packageId+ASSET_FILE_NAME_CERT);
        return (packageId + ASSET_FILE_NAME_CERT);
    }
}
