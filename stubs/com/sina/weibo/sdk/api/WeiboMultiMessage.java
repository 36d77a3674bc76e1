package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's message (the real SDK is not available here).
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
