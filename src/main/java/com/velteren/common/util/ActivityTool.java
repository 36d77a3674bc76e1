/*
 * Maps a screen key to a screen; only the login key has one, and it opens the main Cordova screen
 * with the given extras.
 */
package com.velteren.common.util;

import android.content.Context;
import android.content.Intent;

import com.cydatix.yingqiudashi.MainActivity;

/**
 * 界面跳转工具
 */
public class ActivityTool {

	/**
	 * 打开界面标识对应的界面，并带上参数；登录在应用的网页里
	 */
	public static void forwardTarget(Context context, String uiKey, String[][] extras) {
		if (!"uikey_user_login".equals(uiKey)) {
			DebugLog.logInfo("no screen for ui key: " + uiKey);
			return;
		}
		Intent intent = new Intent(context, MainActivity.class);
		// Each extra is a key and value pair; a row with fewer than two entries throws
		// ArrayIndexOutOfBoundsException, and a null extras array throws NullPointerException.
		for (String[] extra : extras) {
			intent.putExtra(extra[0], extra[1]);
		}
		context.startActivity(intent);
	}
}
