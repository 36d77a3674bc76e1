/*
 * Abstract Handler bound to the main looper, so results posted from request threads are handled on
 * the UI thread: first handleFirst, then handleBean with the message's what and obj.
 */
package com.velteren.common.util.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velteren.common.domain.BaseBean;

/**
 * 网络请求结果的Handler：先 handleFirst，再以请求标识与返回BEAN调用 handleBean
 */
public abstract class BaseNetHandler extends Handler {

	protected Context context;

	public BaseNetHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		handleFirst();
		// msg.obj must be a BaseBean or null; any other object throws ClassCastException.
		handleBean(msg.what, (BaseBean) msg.obj);
	}

	public abstract void handleFirst();

	public abstract void handleBean(int actionFlag, BaseBean bean);
}
