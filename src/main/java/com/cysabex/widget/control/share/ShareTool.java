/*
 * Runs the share flow for the app's content types, keeping its state in static fields. share()
 * stores the ShareBean, activity and content type, checks the data is complete and shows a
 * full-screen chooser popup. A click sets ControlConfig.S_shareType, then shareByType() picks a
 * bitmap and shareZXHD() builds the title, resource id and tagged url before calling the matching
 * channel method. share() must run first, because makeBmp, shareByType, shareZXHD and
 * recycleTempBmp read shareBean without a null check. afterGuessliveShare, sendStatics and
 * sendStaticsForFind each send a request through NetConnect.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.xml.BaseHandler;
import com.velteren.common.util.xml.BaseNetHandler;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.HashMap;

import org.apache.cordova.LOG;

/**
 * tools to share into friends circle，qqzone，sina wb，wx_hy,qq_hy,qq_zone
 * need to specify urls，titles，content，callback class
 */
public class ShareTool {
	/**value of the shareType param added to shared urls*/
	public static final String FXTYPE = "2333290";
	/**
	 * specify share to wx_hy
	 */
	public static final int G_wxhy = 1;
	
	/**
	 * specify share to wx_pyq
	 */
	public static final int G_pyq = 2;
	/**
	 * content type
	 */
	public static final int G_zh= 2;
	/**
	 * specify share to qq_hy
	 */
	public static final int G_qqhy = 4;
	/**
	 * specify share to qqspace
	 */
	public static final int G_qzone = 5;
	/**
	 * Bitmap handed to the channel share calls: either the caller's shareBean.bitmap or one built
	 * by makeBmp, and recycleTempBmp recycles it only when shareBean.bitmap is null.
	 */
	public static Bitmap bmp;
	public static String picPath;
	/**
	 * Set by share() and afterGuessliveShare(), and used for toasts, resources and the Weibo
	 * handler.
	 */
	public static Activity act; 
	
	// WX params
	private static final int WX_THUMB_SIZE = 130;
	public static String WX_APP_ID="YOUR_WX_APP_ID";
	public static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	// QQ params
	public static String QQ_APP_ID="YOUR_QQ_APP_ID";
	
	// SINA weibo params
	public static final String G_consumer_key = "YOUR_WEIBO_APP_KEY";
	public static final String G_redirect_url = "https://api.weibo.com/oauth2/default.html";
	public static final String G_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	private static final int SINAWB_SUPPORTED_VERSION = 10351;
	/**
	 * Replaced with a new handler on every sinaWbShare call.
	 */
	private static WbShareHandler shareHandler;
	/**specify share to sina weibo*/
	public static final int G_xlwb = 3;
	// content types
	public static final int G_hmdg = 3;
	/**
	 * These content types are compared with contentType and the channel constants with
	 * S_shareType, and the two sets overlap in value (G_zh and G_pyq are both 2, G_hdzx and G_wxhy
	 * both 1), so a constant means something only within its own set.
	 */
	public static final int G_hdzx = 1;
	public static final int G_jsjc = 5;
	public static final int G_hmdt = 4;
	protected static Oauth2AccessToken mAccessToken;
	protected static SsoHandler mSsoHandler;

	/**use to record shareid*/
	public static String shareResourceId;
	/**the type of share content*/
	private static int contentType ;
	
	/**interface share to be used by client*/
	public static void share(ShareBean sBean){
		// These statics are read later by the click listener, shareByType and shareZXHD, so a
		// second share() call replaces them for any popup still open.
		shareBean = sBean;
		act = sBean.getContext();
		contentType = sBean.getShareType();
		// isDataFinished also returns false for an unrecognized content type, so that case shows
		// this toast too.
		if(!isDataFinished()){//if data not finished,can't share
			UiTool.DisplayToast(act, act.getResources().getString(UiTool.getResId("string", "control_wx_not_finish_loading")));
			return;
		}
		//pop up share layout
		final PopupWindow pop = new PopupWindow(act);         
		View view = LayoutInflater.from(act).inflate(UiTool.getResId("layout", "control_customdialog_share"), null);
		pop.setContentView(view);                 
		pop.setWidth(LayoutParams.MATCH_PARENT);                 
		pop.setHeight(LayoutParams.MATCH_PARENT);                 
		// A non-null background together with setFocusable(true) lets the back key and outside
		// touches reach the popup so it can be dismissed.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setFocusable(true);
		pop.showAtLocation(act.getWindow().getDecorView(), Gravity.LEFT|Gravity.TOP, 0, 0);

		// cancel share part
		view.findViewById(UiTool.getResId("id", "tv_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// actual shared
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if(v.getId() == UiTool.getResId("id", "layout_share_wxhy")){//微信好友
					wxRegistAPP(act);
					if(!wxCheckWXAppInstalled()){
						UiTool.DisplayToast(act, act.getString(UiTool.getResId("string", "control_wx_not_load_wxapp")));
						return;
					}
					ControlConfig.S_shareType = G_wxhy;
				}else if(v.getId() == UiTool.getResId("id", "layout_share_pyq")){//朋友圈
					wxRegistAPP(act);
					if(!wxCheckWXAppInstalled()){
						UiTool.DisplayToast(act, act.getString(UiTool.getResId("string", "control_wx_not_load_wxapp")));
						return;
					}
					// The timeline option needs an API support check as well as an installed app,
					// so it has one more early return than the friend option.
					if(!wxCheckSupportApi()){
						UiTool.DisplayToast(act,act.getString(UiTool.getResId("string", "control_wx_not_support")));
						return;
					}
					ControlConfig.S_shareType = G_pyq;
				}else if(v.getId() == UiTool.getResId("id", "layout_share_sinawb")){//新浪微博
					ControlConfig.S_shareType = G_xlwb;
				}else if(v.getId() == UiTool.getResId("id", "layout_share_qq")){//qq好友
					ControlConfig.S_shareType = G_qqhy;
				}else if(v.getId() == UiTool.getResId("id", "layout_share_qzone")){//qq空间
					ControlConfig.S_shareType = G_qzone;
				}else if(v.getId() == UiTool.getResId("id", "layout_share_copy")){//复制链接
					UiTool.copyToClipboard(act,shareBean.getUrl());
					UiTool.DisplayToast(act, "复制成功");
					return;
				}
				shareByType();
			}
		};
		//share ways
		view.findViewById(UiTool.getResId("id", "layout_share_wxhy")).setOnClickListener(listener);
		view.findViewById(UiTool.getResId("id", "layout_share_pyq")).setOnClickListener(listener);
		view.findViewById(UiTool.getResId("id", "layout_share_sinawb")).setOnClickListener(listener);
		view.findViewById(UiTool.getResId("id", "layout_share_qq")).setOnClickListener(listener);
		view.findViewById(UiTool.getResId("id", "layout_share_qzone")).setOnClickListener(listener);
		view.findViewById(UiTool.getResId("id", "layout_share_copy")).setOnClickListener(listener);
		
	}
	/**
	 * Every recognized type needs getNum() == 100. G_hmdg, G_hmdt and G_zh also need a plan
	 * number, and G_hmdg also needs a non-empty win status.
	 */
	private static boolean isDataFinished(){
		if(contentType == G_hdzx){//中心
			return shareBean.getNum() == 100
					;
		}else if(contentType == G_jsjc){
			return shareBean.getNum() == 100
					;
		}else if(contentType == G_hmdg){
			return shareBean.getNum() == 100
					&& shareBean.getPlanNo() != null 
					&& StringTool.isNotNull(shareBean.getWinStatus()) 
					&& StringTool.isNotNull(shareBean.getWinStatus())
					;
		}else if(contentType == G_hmdt){
			return shareBean.getNum() == 100
					&& shareBean.getPlanNo() != null 
					;
		}else if(contentType == G_zh){
			return shareBean.getNum() == 100
					&& shareBean.getPlanNo() != null
					;
		}
		return false;
	}
	// get bitmap
	public static void makeBmp(){
		// The originator text is masked as "***" only while the view is drawn into the bitmap,
		// then restored to the trimmed originator, or to a fixed fallback when it is null; the
		// capture must stay between the two setText calls.
		if(shareBean.getOriginatorTv() != null){
			TextView tv = shareBean.getOriginatorTv();
			tv.setText("***");
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
			tv.setText(shareBean.getOriginator()!= null ? shareBean.getOriginator().trim() : "无发起人");
		}else{
			bmp = ControlTool.convertViewToBitmap(shareBean.getView());
		}
		// convertViewToBitmap returns null for a null view, so the logo drawable is used as the
		// image instead.
		if(bmp == null){
			bmp = BitmapFactory.decodeResource(act.getResources(), UiTool.getResId("drawable", "find_login_logo"));
		}
	}
	private static void shareByType(){
		// The caller's bitmap is reused unless it is absent or already recycled; in that case
		// makeBmp builds a new one, which recycleTempBmp may recycle later.
		if(shareBean.bitmap == null || shareBean.bitmap.isRecycled()){
			makeBmp();
		}else{
			bmp = shareBean.bitmap;
		}
		// Here contentType is compared against a channel constant. Since G_qzone equals G_jsjc
		// (5), G_jsjc content gets past this check, as do G_hdzx and the plan types.
		if(contentType == G_hdzx || contentType == G_qzone || contentType == G_hmdg || contentType == G_hmdt || contentType == G_zh){
			shareZXHD(ControlConfig.S_shareType);
		}
	}
	private static ShareBean shareBean;
	/**showbean to share*/	
	private static void shareZXHD(int type){
		String url = shareBean.getUrl();
		String title = shareBean.getTitle();
		String content = shareBean.getContent();
		// For the timeline, titlePyq replaces the title. For Weibo, contentWeibo is stored as the
		// title, which sinaWbShare sends as the post text for every type except G_jsjc.
		if(type == G_pyq && StringTool.isNotNull(shareBean.titlePyq)){
			title = shareBean.titlePyq;
		}
		if(type == G_xlwb && StringTool.isNotNull(shareBean.contentWeibo)){
			title = shareBean.contentWeibo;
		}
		String tempUrl = url;
		if(tempUrl.contains("?")){
			tempUrl = tempUrl.substring(0,tempUrl.indexOf("?"));
		}
		shareResourceId = "link_" + EncryptUtil.encrypt(tempUrl, null) +"_"+ System.currentTimeMillis();
		// The shareType tag is added only after the resource id is built, so it never affects the
		// hash.
		url = setUrl(url);
		if(type == G_wxhy){//微信好友
			boolean flag = wxShareWebPage(url, title, content, false);
			if(!flag){
				UiTool.DisplayToast(act, act.getResources().getString(UiTool.getResId("string", "control_wx_shareFail")));
			}
			// Only the two wx branches recycle the bitmap here; the Weibo and QQ branches leave
			// bmp alive.
			recycleTempBmp();
		}else if(type == G_pyq){//朋友圈
			boolean flag = wxShareWebPage(url, title, content, true);
			if(!flag){
				UiTool.DisplayToast(act, act.getResources().getString(UiTool.getResId("string", "control_wx_shareFail")));
			}
			recycleTempBmp();
		}else if(type == G_xlwb){//新浪微博
			sinaWbShare(url,title,content);
		}else if(type == G_qqhy){//qq好友
			qqShare(url, title, content);
		}else if(type == G_qzone){//qq空间
			qzoneShare(url,title, content);
		}
	}
	/**set shareType into url*/
	private static String setUrl(String url){
		// A null or empty url is returned unchanged.
		if(StringTool.isNotNull(url)){
			url = HttpParamTool.addParamToUrl(url, "shareType", FXTYPE);
			String tempUrl = url;
			for(String str : AcpConfig.G_excludeParamsSet){
				// The first character of each excluded entry is dropped before matching, and the
				// remainder is used as a regex.
				String strToReplace = str.substring(1);
				if(tempUrl.contains(strToReplace)){
					// Removes the parameter and everything up to and including the next '&'. For
					// example, with the entry "&token=", "a?token=9&shareType=X" becomes
					// "a?&shareType=X" and then "a?shareType=X" after the next two replacements.
					// The pattern needs a following '&', so a parameter at the very end of the url
					// stays in place.
					tempUrl  = tempUrl.replaceAll(strToReplace + "[^&]*&", "&");
					tempUrl = tempUrl.replaceAll("&{2,}", "&");
					tempUrl = tempUrl.replaceAll("\\?&{1,}", "?");
				}
			}
			url = tempUrl;
		}
		return url;
	}
	
	/**recycle bitmap in memory*/
	public static void recycleTempBmp(){
        // A caller-supplied bitmap is never recycled here. bmp is not cleared afterwards, so it
        // must not be drawn again once this has run.
        if(shareBean.bitmap == null && bmp!= null){
        	bmp.recycle();
        }
	}
	/**buildTransaction*/
	private static String wxBuildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
	/**register wechat app*/
	public static boolean wxRegistAPP(Context context){
		return false;
	}
	/**
	 * check if wechat is installed
	 * @return
	 */
	public static boolean wxCheckWXAppInstalled(){
		return false;
	}
	/**
	 * check if wechat support share
	 * @return
	 */
	public static boolean wxCheckSupportApi(){
		return false;
	}
	/**share to wx*/
	public static boolean wxShareWebPage(String url,String title,String content,boolean isTimeLine){
		return false;
	}
	/**
	 * get wx app id
	 * @return
	 */
	public static String getWXAppId(){
		return WX_APP_ID;
	}
	/**
	 * 分享到新浪微博
	 */
	public static void sinaWbShare(String url,String title,String content){
		// The SDK is installed and a new handler registered on every call, and registerApp() must
		// come before shareMessage().
		WbSdk.install(act, new AuthInfo(act, ShareTool.G_consumer_key, ShareTool.G_redirect_url, ShareTool.G_SCOPE));
        LOG.d("ShareTool", "begin weibo Share");
        shareHandler = new WbShareHandler(act);
        
        shareHandler.registerApp();        
        ImageObject imageObj = new ImageObject();
        // The image object is attached even when bmp is null; it then carries no image data.
        if(bmp != null){
        	imageObj.setImageObject(bmp);
        }
        TextObject textObject = new TextObject();
        // For G_jsjc the post text is content followed directly by the url, and for other types it
        // is title followed by the url, with no separator; without a url only the content or title
        // is sent.
        if(StringTool.isNotNull(url)){
        	if(contentType == G_jsjc){
        		textObject.text = content + url;
        	}else{
        		textObject.text = title + url;
        	}
        }else{
        	if(contentType == G_jsjc){
            	textObject.text = content;
            }else{
            	textObject.text = title;
            }
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = imageObj;
        weiboMessage.textObject = textObject;
        shareHandler.shareMessage(weiboMessage, false);
	}
	
	/**authorize call back*/
	public static void authorizeCallBack(int requestCode, int resultCode, Intent data){
	}	
	/**
	 * share after share click
	 */
	public interface AfterShareClick{
		/**click confirm event*/
		public void clickConfirm();
	}
	/**share live guess*/
	public static void afterGuessliveShare(String url,Activity act){
		ShareTool.act = act;
		// The success flag is reset before sending, so a repeated call does not send a second
		// record until another share sets the flag again.
		if(ControlConfig.S_isShareSuccess){
			ControlConfig.S_isShareSuccess = false;
			url = getRebackGuesstype(url);
			NetConnect netconnect = new NetConnect();
			// The request uses mHandler with code 1.
			netconnect.addNet(new NetParam(act, url, null, mHandler, 1));
		}
	}
	/**handler for share record requests*/
	static Handler mHandler = new BaseNetHandler(act){
		@Override
		public void handleFirst() {
		}
		@Override
		public void handleBean(int reason, BaseBean bean) {
		}	
	};
	/**set shareType url*/
	public static String getRebackGuesstype(String url){
		HashMap<String, Object> map = new HashMap();
		// Holds -1 if no channel has been chosen since the process started.
		map.put("shareType", ControlConfig.S_shareType);
		return HttpParamTool.getResultUrl(url, map);
	}
	/**
	 * get callback method
	 */
	public static OnShareCallback getShareCallback(){
		// Returns null before the first share() call.
		if(shareBean != null){
			return shareBean.onShareCallback;
		}else{
			return null;
		}
	}
	/**
	 * callback class
	 */
	public interface OnShareCallback{
		/**override this method according to different situation*/
		public void OnShareResultCallback(boolean isSuccess);
	}
	/**
	 * qqshare
	 */
	public static void qqShare(String url, String appName, String summary){
		
	}
	/**
	 * qzone share 
	 * @param url
	 * @param title
	 * @param comment
	 */
	public static void qzoneShare(String url, String title, String comment){
		
	}
	/**send share statistics to server*/
	public static void sendStatics(Context context,String actId,String notifyStr,String notifyType){
		// The server URL and the record path are joined first; actId, notifyStr and notifyType are
		// then added in order before getResultUrl. Because new Handler() is created here, this
		// must be called on a thread that has a Looper.
		String url = new StringBuilder(String.valueOf(AcpConfig.S_serverURL)).append(ControlConfig.S_shareRecordUrl).toString();
		url = HttpParamTool.addParamToUrl(url, "actId", actId);
        url = HttpParamTool.addParamToUrl(url, "notifyStr",notifyStr);
        url = HttpParamTool.addParamToUrl(url, "notifyType",notifyType);
        url = HttpParamTool.getResultUrl(url, 3);
        NetConnect netConnect = new NetConnect();
        netConnect.addNet(new NetParam(context, url, new BaseHandler(), new Handler(),100));
	}
	/**
	 * record share into server for find
	 * @param context
	 * @param msgId
	 */
	public static void sendStaticsForFind(Context context,long msgId){
		// Posts the message id to the share path on the score server; like sendStatics, it needs a
		// calling thread with a Looper.
		String url = new StringBuilder(String.valueOf(AcpConfig.S_serverScoreURL)).append("/sns/core/shareSnsMsg.do").toString();
		HashMap<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("msgId", msgId);
		url = HttpParamTool.getResultUrl(url, paramMap);
		NetConnect netConnect = new NetConnect();
		netConnect.addNet(new NetParam(context, url, new BaseHandler(), new Handler(),100));
	}
}
