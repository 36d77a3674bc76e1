/*
 * Base screen that records itself as the current context and registers app info with HostTool; on
 * every creation it also stores the display's pixel size and density in AcpConfig.
 */
package com.velteren.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.HostTool;

/**
 * 界面基类
 */
public class BaseUI extends Activity {

	/** 当前界面 */
	protected Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// UiTool 按应用上下文查找资源，界面可能是第一个打开的
		HostTool.setAppInfo(this, 0);
		// 分享截图和对话框按屏幕尺寸计算
		DisplayMetrics dm = new DisplayMetrics();
		// The values come from the screen created last, so each new screen overwrites the ones
		// stored before it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AcpConfig.S_scrWidth = dm.widthPixels;
		AcpConfig.S_scrHeight = dm.heightPixels;
		AcpConfig.S_scrDensity = dm.densityDpi;
	}
}
