package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's text part (the real SDK is not available here).
 */
public class TextObject {
    public String text;
}
