package com.cysabex.widget.control.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

/**
 * the content of one share: page, texts, url and the view drawn as its picture
 */
public class ShareBean {
	/**picture to share; when null one is drawn from view*/
	public Bitmap bitmap;
	/**title for friends circle*/
	public String titlePyq;
	/**text for sina weibo*/
	public String contentWeibo;
	public ShareTool.OnShareCallback onShareCallback;
	public String planNo;
	public String winStatus;
	public String originator;
	/**text view of the originator, masked while the picture is drawn*/
	public TextView originatorTv;
	private Activity context;
	private String baiduCountKey;
	private String baiDuCountName;
	private View view;
	private String title;
	private String url;
	private String content;
	/**loading progress of the page, 100 when finished*/
	private int num;
	private int shareType;

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setBaiduCountKey(String baiduCountKey) {
		this.baiduCountKey = baiduCountKey;
	}

	public void setBaiDuCountName(String baiDuCountName) {
		this.baiDuCountName = baiDuCountName;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getPlanNo() {
		return planNo;
	}

	public String getWinStatus() {
		return winStatus;
	}

	public String getOriginator() {
		return originator;
	}

	public TextView getOriginatorTv() {
		return originatorTv;
	}
}
