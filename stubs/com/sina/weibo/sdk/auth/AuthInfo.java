package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo share SDK's app registration (the real SDK is not available here).
 */
public class AuthInfo {
    public final String appKey;
    public final String redirectUrl;
    public final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
