package cj.mobile.listener;

/**
 * Stand-in for the ad SDK's init listener (the real SDK is not available here).
 */
public interface CJInitListener
{
    void initFailed(String msg);

    void initSuccess();
}
