/*
 * Bridges a Cordova web layer to an ad SDK for initialisation and a splash ad. initialize reads an
 * app key and splash slot id from the manifest meta-data into static fields, which SplashActivity
 * also reads. execute sends "init" to init, which turns on privacy compliance, starts the OAID
 * lookup, initialises the SDK with a JavaScript callback, and then swaps the process's
 * Instrumentation for InstrumentationProxy. "startSplash" opens SplashActivity for a result and
 * parks the callback in a field until onActivityResult settles and clears it. Cordova calls
 * initialize before execute, so both static fields are set by the time either action runs.
 */
package cj.mobilead;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cj.mobile.CJMobileAd;
import cj.mobile.listener.CJInitListener;
import cj.mobilead.ad.SplashActivity;
import cj.mobilead.utils.OAIDHelper;

import com.velteren.common.util.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class LYAds extends CordovaPlugin
{

    private static final String TAG = "ly_ad";
    /**
     * Static so that SplashActivity can read splashId without a reference to the plugin.
     * Bundle.getString gives null if the meta-data key is missing.
     */
    public static String appKey = "";
    public static String splashId = "";
    private Context mActContext;


    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);
        // The application context is used so the package lookup doesn't hold on to the activity.
        mActContext = cordova.getActivity().getApplicationContext();
        ApplicationInfo applicationInfo = null;
        try
        {
            // GET_META_DATA is needed; without it ApplicationInfo.metaData is null.
            applicationInfo = mActContext.getPackageManager().getApplicationInfo(mActContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Both keys come from <meta-data> entries in the app manifest.
        appKey = applicationInfo.metaData.getString("LY_APP_KEY");
        splashId = applicationInfo.metaData.getString("LY_SPLASH_ID");


    }

    @Override
    public boolean execute(String action, JSONArray json, CallbackContext callbackContext) throws JSONException
    {
        DebugLog.logInfo("ly_adaction= " + action + "      json = " + json.toString());
        // Returning true tells Cordova the action was handled. False lets Cordova report it as an
        // unknown action.
        if ("init".equals(action))
        {
            this.init(callbackContext);
            return true;
        } else if ("startSplash".equals(action))
        {
            this.startSplash(callbackContext);
            return true;
        } else if ("xxx".equals(action))
        {
            return true;
        }
        return false;
    }

    /**
     * 初始化
     */
    public void init(final CallbackContext callback)
    {
        Log.v(TAG, " init");
        // The cast holds because an Activity's application context is the Application object
        // itself.
        final Application application = (Application) this.cordova.getActivity().getApplicationContext();
        // Privacy compliance and app-list collection are set before CJMobileAd.init is called.
        CJMobileAd.privacyCompliance(application, true);//开启隐私合规
        CJMobileAd.isCanUseAppList(false); // 是否可采集应用列表
        // The OAID may arrive later through the identifier SDK's callback. SDK init below does not
        // wait for it, so setOaid can run before or after init.
        new OAIDHelper(new OAIDHelper.AppIdsUpdater()
        {
            @Override
            public void OnIdsValid(String oaid)
            {
                CJMobileAd.setOaid(application, oaid);
            }

            @Override
            public void OnError(String s)
            {
                Log.v(TAG, "OnError:" + s);
            }
        }).getDeviceIds(application);
        // The init outcome goes to the JavaScript side as error(msg) or as a success with no
        // payload.
        CJMobileAd.init(application, appKey, new CJInitListener()
        {
            @Override
            public void initFailed(String msg)
            {
                Log.v(TAG, "initFailed:" + msg);
                callback.error(msg);
            }

            @Override
            public void initSuccess()
            {
                Log.v(TAG, "initSuccess");
                callback.success();
            }
        });

        Log.e(TAG, "cjdeviceId:" + CJMobileAd.getCJDeviceId(application));
        // Each call wraps whatever Instrumentation is current. A second init therefore wraps the
        // first proxy inside a new one, and both keep forwarding.
        hookStartActivity();
    }

    //替换ActivityThread中的Instrumentation，拦截快应用跳转
    public static void hookStartActivity()
    {

        try
        {
            // Reads the hidden static ActivityThread instance and its mInstrumentation field by
            // reflection. Any of the three caught failures leaves the original Instrumentation in
            // place, and init still succeeds.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field sCurrentActivityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThreadField.setAccessible(true);
            Object sCurrentActivityThread = sCurrentActivityThreadField.get(null);
            Field instrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            Instrumentation instrumentation = (Instrumentation) instrumentationField.get(sCurrentActivityThread);
            Instrumentation instrumentationProxy = new InstrumentationProxy(instrumentation);
            // From here on, launches that use ActivityThread's Instrumentation pass through the
            // proxy first.
            instrumentationField.set(sCurrentActivityThread, instrumentationProxy);
        } catch (ClassNotFoundException e1)
        {
            e1.printStackTrace();
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

    }


    //拦截快应用scheme的Instrumentation代理，其余跳转交给原Instrumentation
    public static class InstrumentationProxy extends Instrumentation
    {
        private static final String TAG = "la_ad2";
        private Instrumentation mInstrumentation;

        public InstrumentationProxy(Instrumentation instrumentation)
        {
            mInstrumentation = instrumentation;
        }


        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options)
        {
            Log.i(TAG, "execStartActivity() >>> execStartActivity:");
            try
            {
                ComponentName componentName = intent.getComponent();
                if (componentName != null)
                {
                    Log.i(TAG, "execStartActivity() >>> componentName:" + componentName.getClassName() + " packageName:" + componentName.getPackageName());
                }

                Log.i(TAG, "execStartActivity() >>> who:" + who + " scheme:" + intent.getScheme());
                String scheme = intent.getScheme();
                if (!TextUtils.isEmpty(scheme) && (scheme.startsWith("hap") || scheme.startsWith("hwfastapp") || scheme.startsWith("hiapp") || scheme.startsWith("hww") || scheme.startsWith("fastapp") || scheme.startsWith("quickapp") || scheme.startsWith("brid")))
                {
                    Log.i(TAG, "execStartActivity:" + scheme + "--判断为快应用");
                    // A null ActivityResult means nothing starts, and the caller sees neither an
                    // error nor a result.
                    return null;
                } else
                {
                    Log.i(TAG, "execStartActivity:" + scheme + "--判断不是快应用");
                }

                // The method is hidden, so it is found and invoked on the wrapped Instrumentation
                // by reflection. An exception from the lookup is swallowed and null is returned;
                // one from the launch itself, such as no activity for the intent, reaches the
                // caller as it would without the proxy.
                Method execStartActivity = Instrumentation.class.getDeclaredMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class);
                return (ActivityResult) execStartActivity.invoke(mInstrumentation, who, contextThread, token, target, intent, requestCode, options);
            } catch (Exception e)
            {
                Log.i(TAG, "execStartActivity报错打断：" + e.getMessage());
                if (e instanceof InvocationTargetException && e.getCause() instanceof RuntimeException)
                {
                    throw (RuntimeException) e.getCause();
                }
                return null;
            }

        }
    }


    /**
     * Holds the pending splash callback. A second startSplash before a result arrives replaces it.
     */
    private CallbackContext callback;

    /**
     * 开启开屏
     *
     * @param callbackContext
     * @return
     */
    private boolean startSplash(final CallbackContext callbackContext)
    {
        final Context ctx = this.cordova.getActivity();
        callback = callbackContext;
        // cordova.startActivityForResult registers this plugin, so the result comes back to
        // onActivityResult below.
        this.cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    Intent intent = new Intent(ctx, SplashActivity.class);
                    // Request code 999 is the one onActivityResult checks for.
                    cordova.startActivityForResult(LYAds.this, intent, 999);
                    LYAds.this.cordova.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Only exceptions thrown while starting the activity reach the error callback.
                    // The method itself has already returned true.
                    callbackContext.error("error");
                }
            }
        });


        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (intent != null)
        {
            String res = intent.getStringExtra("res");
            if (resultCode == Activity.RESULT_OK)
            {
                if (callback != null) callback.success(res);
            } else
            {
                if (requestCode == 999)
                {
                    // For request 999 the callback is left in place and not cleared, because of
                    // the early return.
                    cordova.getActivity().overridePendingTransition(0, 0);
                    return;
                }
                callback.error(res);
            }
        } else
        {
            callback.success("success");
        }
        callback = null;
    }


}
