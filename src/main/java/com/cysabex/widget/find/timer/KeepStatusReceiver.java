package com.cysabex.widget.find.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velteren.common.util.DebugLog;

/**
 * Receives KeepTool's keep-alive broadcast every fifteen minutes; the wake-up itself keeps the
 * find tools' process alive.
 */
public class KeepStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logInfo("keep status: " + intent.getAction());
	}
}
