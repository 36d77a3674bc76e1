package cj.mobile.listener;

/**
 * Stand-in for the ad SDK's splash listener (the real SDK is not available here).
 */
public interface CJSplashListener
{
    void onShow();

    void onError(String code, String message);

    void onLoad();

    void onClick();

    void onClose();
}
