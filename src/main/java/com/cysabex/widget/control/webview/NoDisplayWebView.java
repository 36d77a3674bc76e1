package com.cysabex.widget.control.webview;

import android.os.Bundle;
import android.view.View;

/**
 * Loads a charge page without showing it, so the payment links it opens go through WapJumpTool.
 */
public class NoDisplayWebView extends BaseWebviewUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView("", getIntent().getStringExtra("WEB_VIEW_URL"));
		findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
	}
}
