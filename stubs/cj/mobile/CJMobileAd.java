package cj.mobile;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import cj.mobile.listener.CJInitListener;

import java.util.UUID;

/**
 * Stand-in for the ad SDK's entry point (the real SDK is not available here): it keeps the settings
 * it is given and answers init from the app key. It serves no ads.
 */
public class CJMobileAd
{
    public static boolean privacyCompliance;
    public static boolean canUseAppList = true;
    public static String oaid;
    static boolean initialized;

    public static void privacyCompliance(Application application, boolean compliance)
    {
        privacyCompliance = compliance;
    }

    public static void isCanUseAppList(boolean canUse)
    {
        canUseAppList = canUse;
    }

    public static void setOaid(Context context, String id)
    {
        oaid = id;
    }

    public static void init(Context context, String appKey, CJInitListener listener)
    {
        initialized = !TextUtils.isEmpty(appKey);
        if (initialized)
        {
            listener.initSuccess();
        } else
        {
            listener.initFailed("app key is empty");
        }
    }

    /**
     * A stable id derived from the OAID, or from the device's Android id before one is set.
     */
    public static String getCJDeviceId(Context context)
    {
        String source = !TextUtils.isEmpty(oaid) ? oaid
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(source).getBytes()).toString();
    }
}
