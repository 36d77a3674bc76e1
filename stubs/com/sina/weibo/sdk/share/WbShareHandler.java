package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo share SDK's share handler (the real SDK is not available here): it hands
 * the message's text and image to the Weibo app as an Android share intent.
 */
public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_IMAGE_DATA = "imageData";
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        if (message.imageObject != null && message.imageObject.imageData != null) {
            intent.setType("image/png").putExtra(EXTRA_IMAGE_DATA, message.imageObject.imageData);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
