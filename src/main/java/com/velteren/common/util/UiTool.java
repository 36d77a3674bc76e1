/*
 * Small UI helpers: resource lookup by name, short toasts, copying text to the clipboard and
 * converting dp to pixels.
 */
package com.velteren.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.velteren.common.config.AcpConfig;

/**
 * 界面工具
 */
public class UiTool {

	/**
	 * 按类型与名称取应用包中的资源id，找不到时为0
	 */
	public static int getResId(String type, String name) {
		// Needs AcpConfig's application context to be set first; while it is null this throws
		// NullPointerException.
		return AcpConfig.S_applicationContext.getResources().getIdentifier(name, type, AcpConfig.S_applicationPackageName);
	}

	public static void DisplayToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5, and 10 dp gives 15.5, cast to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
