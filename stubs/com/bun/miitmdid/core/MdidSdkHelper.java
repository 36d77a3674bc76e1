package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.util.UUID;

/**
 * Stand-in for the device-id SDK (the real SDK is not available here): it checks that the
 * certificate is PEM text and answers an OAID derived from the device's Android id.
 */
public class MdidSdkHelper {
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;
    public static long globalTimeout;
    private static boolean certInit;

    public static boolean InitCert(Context context, String pem) {
        certInit = pem != null && pem.trim().startsWith("-----BEGIN CERTIFICATE-----")
                && pem.trim().endsWith("-----END CERTIFICATE-----");
        return certInit;
    }

    public static void setGlobalTimeout(long timeout) {
        globalTimeout = timeout;
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!certInit) {
            return INIT_ERROR_CERT_ERROR;
        }
        return InitSdk(context, isLogOn, listener);
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // In this stub the OAID is a name-based UUID of the Android id, the same on every call,
        // unlike the real device-id SDK, which gets the OAID from the phone maker's id service.
        listener.onSupport(new IdSupplierImpl(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString()));
        return INIT_INFO_RESULT_OK;
    }
}
