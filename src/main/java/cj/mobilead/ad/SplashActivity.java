/*
 * Shows a full-screen splash ad, opened by LYAds.startSplash, and then moves on to MainActivity.
 * It waits until the container has a size, loads an ad of that size for LYAds.splashId, and shows
 * it as soon as it loads. The isShow, isclick and isOpenOther flags record whether the user left
 * for another app after tapping the ad. In that case onClose does not navigate, and onResume does
 * so when the user returns. An error, or a close without that detour, goes straight to
 * MainActivity.
 */
package cj.mobilead.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cj.mobile.CJSplash;
import cj.mobile.listener.CJSplashListener;
import cj.mobilead.LYAds;

import com.cydatix.yingqiudashi.MainActivity;
import com.cydatix.yingqiudashi.R;

public class SplashActivity extends AppCompatActivity
{
    private FrameLayout flSplash;
    private boolean isclick;
    /**
     * Set in onPause, but only after the ad has been shown.
     */
    private boolean isOpenOther;
    private Activity activity;
    /**
     * One ad object per activity instance. It is released in onDestroy.
     */
    CJSplash splash = new CJSplash();
    private boolean isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        activity = this;
        flSplash = findViewById(R.id.fl_splash);
        // Before the first layout pass the width is 0, so loading waits for the global layout
        // callback to supply real dimensions.
        if (flSplash.getWidth() == 0)
        {
            flSplash.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    loadSplash(flSplash.getWidth(), flSplash.getHeight());
                    // The listener removes itself, so the ad is requested only once per activity.
                    flSplash.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else
        {
            loadSplash(flSplash.getWidth(), flSplash.getHeight());
        }

    }


    private void loadSplash(int width, int height)
    {
        // Start time for the elapsed-time logs in onError and onLoad.
        long timeStart = System.currentTimeMillis();
        Log.e("广告请求日志：","开屏调用start");
        splash.loadAd(this, LYAds.splashId, width, height, new CJSplashListener()
        {
            @Override
            public void onShow()
            {
                Log.e("ly_ad", "onShow");
                isShow = true;
            }

            @Override
            public void onError(String code, String message)
            {
                long time = System.currentTimeMillis();
                Log.e("ly_ad", "onError:" + code + "----" + message);
                Log.e("广告请求日志：", "开屏回调onError,time:" + (time - timeStart));
                goMainActivity();
            }

            @Override
            public void onLoad()
            {
                Log.e("ly_ad", "onLoad");
                Log.e("广告请求日志：", "开屏回调onLoad,time:" + (System.currentTimeMillis() - timeStart));
                // Shows the ad inside flSplash as soon as it has loaded.
                splash.showAd(activity, flSplash);
            }

            @Override
            public void onClick()
            {
                Log.e("ly_ad", "onClick");
                isclick = true;
            }

            @Override
            public void onClose()
            {
                Log.e("ly_ad", "onClose");
                // If the user clicked and then left the page, onResume does the navigation. If the
                // ad closed without a click, or the user clicked but stayed, navigation happens
                // here.
                if (!(isclick && isOpenOther)) goMainActivity();
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.e("ly_ad", "onPause");
        // Leaving the page before the ad shows doesn't count, so a plain interruption during
        // loading leaves isOpenOther false.
        if (isShow) isOpenOther = true; //广告展示后离开页面，视为跳转了其他应用
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.e("ly_ad", "onResume");
        if (isclick) //点击广告后返回时进入主界面
        {
            goMainActivity();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The ad is released before the activity's own teardown.
        splash.destroy();
        super.onDestroy();
    }

    /**
     * 跳转主界面
     */
    private void goMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing without setResult is what LYAds.onActivityResult receives as a cancelled
        // result with no data.
        finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
