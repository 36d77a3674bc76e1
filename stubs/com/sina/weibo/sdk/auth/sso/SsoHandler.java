package com.sina.weibo.sdk.auth.sso;

/**
 * Stand-in for the Weibo share SDK's sign-in handler (the real SDK is not available here).
 */
public class SsoHandler {
}
