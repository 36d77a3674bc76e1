package cj.mobile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cj.mobile.listener.CJSplashListener;

/**
 * Stand-in for the ad SDK's splash ad (the real SDK is not available here): it loads for a slot id
 * after a successful init and shows a plain placeholder that closes on skip or after a countdown.
 */
public class CJSplash
{
    static final long COUNTDOWN_MILLIS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closer = this::close;
    private CJSplashListener listener;
    private int width;
    private int height;

    public void loadAd(Activity activity, String slotId, int width, int height, CJSplashListener listener)
    {
        this.listener = listener;
        this.width = width;
        this.height = height;
        if (!CJMobileAd.initialized)
        {
            listener.onError("-1", "sdk not initialized");
        } else if (TextUtils.isEmpty(slotId))
        {
            listener.onError("-2", "slot id is empty");
        } else
        {
            listener.onLoad();
        }
    }

    public void showAd(Activity activity, ViewGroup container)
    {
        FrameLayout ad = new FrameLayout(activity);
        ad.setBackgroundColor(Color.rgb(21, 101, 192));
        TextView word = new TextView(activity);
        word.setText("AD");
        word.setTextColor(Color.WHITE);
        word.setTextSize(48);
        ad.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView skip = new TextView(activity);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.rgb(13, 27, 42));
        skip.setPadding(24, 12, 24, 12);
        ad.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        ad.setOnClickListener(v -> listener.onClick());
        skip.setOnClickListener(v -> close());
        container.addView(ad, new ViewGroup.LayoutParams(width, height));
        listener.onShow();
        handler.postDelayed(closer, COUNTDOWN_MILLIS);
    }

    public void destroy()
    {
        handler.removeCallbacks(closer);
    }

    private void close()
    {
        handler.removeCallbacks(closer);
        listener.onClose();
    }
}
