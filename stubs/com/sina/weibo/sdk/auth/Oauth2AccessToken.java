package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo share SDK's access token (the real SDK is not available here).
 */
public class Oauth2AccessToken {
}
