/*
 * Shows a web page inside an activity whose title bar comes in one of two layouts, chosen by the
 * boolean intent extra "newNavigator". onCreate registers one receiver for the login and
 * profile-completion broadcasts, reads the intent extras, builds the views and wires the title
 * buttons. Each of those broadcasts reloads the current page through refreshWebview. onDestroy
 * unregisters that receiver and removes all WebView cookies.
 */
package com.cysabex.widget.control.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.PopupWindow;

import com.cysabex.widget.control.share.ShareTool;
import com.cysabex.widget.find.tool.FindTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.LocalLocalReceiverTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.member.util.UserTool;

public class WebviewUI extends BaseWebviewUI {
	/**
	 * Set from the intent in getIntentParam. It picks the layout in initViews, and it makes the
	 * back button close the screen instead of stepping back through page history.
	 */
	public boolean  isNewNavigator;
    //页面标题
    private String  titleID;
    private String  content;
    private String  title;
    private String  initUrl;
    private String  uiName;
    private String  countName;

    private	  PopupWindow 	   titleRightPop;	
 
	
    private LocalLocalReceiverTool localLocalReceiverTool;
    /**
     * Maps "intent_loginsecced" to refresh type "1" and "intent_subinfosecced" to type "2"; any
     * other action does nothing.
     */
    private BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
		@Override
 		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
  			DebugLog.logInfo("WebviewUI  ----  action: "+action);
 		 	if(action.equals("intent_loginsecced")){
 		 		refreshWebview("1");
 		 	}else if(action.equals("intent_subinfosecced")){
 		 		//完善资料后刷新界面
 		 		refreshWebview("2");
 		 	}
 		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 FindTool.initJcgcsSet(context, null);
		 IntentFilter filter = new IntentFilter("intent_loginsecced");
		 filter.addAction("intent_subinfosecced");
		 registerReceiver(loginBroadcastReceiver, filter);
		
		 // Must come before any content view is set, which is why it precedes initView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		 uiName = null;
		 // Runs first because it fills uiName and initUrl, which are passed to initView on the
		 // next lines, and isNewNavigator, which initViews reads.
		 getIntentParam();   
		
		 initView(uiName, initUrl);
		 setTitleClick();
		 //去掉分享按钮
		 viewShare.setVisibility(View.GONE);
		 
	}
    
	@Override
    protected void initViews(String uiTitle){
    	// The two layouts bind different views. The new one looks up no close button, title-right
    	// area or swipe container, and it hides the extra-function view.
    	if(isNewNavigator){
    		setContentView(UiTool.getResId("layout","control_basewebview2"));
    		txtBack = findViewById(UiTool.getResId("id","tv_back"));        //返回
    		txtTitle = findViewById(UiTool.getResId("id","tv_name_bar"));
    		
    		findViewById(UiTool.getResId("id","tv_extra_funtion")).setVisibility(View.GONE);               
    		viewShare = findViewById(UiTool.getResId("id","tv_share"));
    		
    		webView = findViewById(UiTool.getResId("id","uservipwebView"));
    		txtTitle.setText(uiTitle);
    	}else{
    		setContentView(UiTool.getResId("layout","control_basewebview"));
    		
    		viewTitle = findViewById(UiTool.getResId("id","viewTitle"));
    		txtTitleLine = findViewById(UiTool.getResId("id","txtTitleLine"));
    		txtTitle = findViewById(UiTool.getResId("id","txtTitle"));
    		txtBack = findViewById(UiTool.getResId("id","txtBack"));
      		txtClose = findViewById(UiTool.getResId("id","txtClose"));
    		viewTitleRight = findViewById(UiTool.getResId("id","viewTitleRight"));
    		viewTitleRight.setVisibility(View.GONE); 
    		webView = findViewById(UiTool.getResId("id","uservipwebView"));
    		
    		swipeLayout = findViewById(UiTool.getResId("id","swip_container"));
    		
    		viewShare = findViewById(UiTool.getResId("id","tv_share"));
    		
    		txtTitle.setText(uiTitle);
    	}
    	
    	// Appends a marker to whatever user agent the WebView already reports. Both layouts get
    	// it, and each call of initViews appends it again.
    	String userAgent = webView.getSettings().getUserAgentString();
    	webView.getSettings().setUserAgentString(userAgent+";jcob-app qqbrowser");
    }
    
	/**
	 * Each listener is attached only when its view is non-null, since each layout binds a
	 * different set of views; viewRefresh is not looked up in this class.
	 */
	public void setTitleClick(){    	
    	if(viewRefresh!=null){
        	viewRefresh.setOnClickListener(
    			new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					closeTitleRightPop();
    					
    					// Reloads only when num is 100; any other value shows a toast asking the
    					// user to wait for the page to finish loading.
    					if(num==100){
        					webView.reload();
        				}else{
        					UiTool.DisplayToast(context,"请等网页加载完毕,再刷新");
        				}
    				}
    			}
       		);
    	}
    	
	    if(txtBack!=null){
	    	// In the new-navigator layout, back always finishes the activity. In the old one, it
	    	// first steps back through the WebView history and finishes only when none is left.
	    	txtBack.setOnClickListener(
	    			new View.OnClickListener(){
	    				@Override
	    				public void onClick(View v) {
	    					//goBack
	    					if(webView.canGoBack()&&!isNewNavigator){
	    						webView.goBack();
	    					}else{
	    						finish();
	    					}
	    				     
	    				}
	    			}
	    		);
	    }
	    
	    if(txtClose!=null){
	    	txtClose.setOnClickListener(
	    			new View.OnClickListener(){
	    				@Override
	    				public void onClick(View v) {
	    					finish();
	    				}
	    			}
	    		);
	    }
	 
    }
    
    public void closeTitleRightPop(){
    	if(titleRightPop!=null){
    		titleRightPop.dismiss();
    		titleRightPop = null;
		}   	
    }


    
    private void getIntentParam(){
    	titleID = getIntent().getStringExtra("titleID");

    	title = getIntent().getStringExtra("title");
    	content = getIntent().getStringExtra("content");
    	
    	initUrl = getIntent().getStringExtra("url");
    	
    	
		type = getIntent().getStringExtra("type");
		isNewNavigator = getIntent().getBooleanExtra("newNavigator", false);
		
		uiName = getString(UiTool.getResId("string","control_app_name"));
		
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	//分享授权回调
		ShareTool.authorizeCallBack(requestCode, resultCode, data);
    }
    
    
    /**
     * 刷新web页面
     * 
     * @param type 1登陆刷新 2完善资料后刷新
     * 
     * */
    public void refreshWebview(String type){
    	if(webView==null) return;
    	String url = webView.getUrl();
    	DebugLog.logInfo("WebviewUI  ----  type: "+type);
    	// Without a current URL there is nothing to reload. A trailing "#" is then dropped, e.g.
    	// ".../page#" becomes ".../page".
    	if(!StringTool.isNotNull(url)) return;
		if(url.endsWith("#")){
			url = url.substring(0,url.length()-1);
		}
		DebugLog.logInfo("WebviewUI  --1--  curUrl: "+url);
    	// Only type "2" with a logged-in user adds the completeInfo parameters; type "1" reloads
    	// the URL unchanged.
    	if("2".equals(type)){			
			//登陆
			if(UserTool.isLogin()){
				
				// Chooses the separator: ".../page?id=3" gets "&sourceCode=...", while ".../page"
				// gets "?sourceCode=...". A "?" at index 0 counts as absent.
				if(url.indexOf("?")>0){
					url += "&sourceCode=clientRedirect&sourceAction=completeInfo";
				}else{
					url += "?sourceCode=clientRedirect&sourceAction=completeInfo";
				}
				
				DebugLog.logInfo("WebviewUI  完善资料后-增加参数刷新  curUrl ----  "+url);
			}
		}
		
		// Below API 14 the URL goes to a WebViewTask executed with no arguments; from API 14 on it
		// goes to synCookies instead.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			webViewTask = new WebViewTask(url);
			webViewTask.execute(
	    			new Void[0]
	    		);
		}else{
			synCookies(url);
		}
    }
    
    
    /**
     * @return 是否直接关闭不要询问
     * 
     * */
    public boolean isDirectClose(){
    	// True only for the "newUserHd" type, which is read from the intent extra "type".
    	if("newUserHd".equals(type)){
    		return true;
    	}
    	return false;
    }
    
    
    protected void onDestroy() {
    	
    	//清除cookie
    	CookieSyncManager.createInstance(this);
    	CookieManager cookieManager = CookieManager.getInstance();
    	// Every cookie in the WebView cookie store is removed before the activity goes, so no page
    	// session carries over. The receiver is then unregistered, and super.onDestroy runs last.
    	cookieManager.removeAllCookie();
    	unregisterReceiver(loginBroadcastReceiver);
    	
    	super.onDestroy();
    }
    
    
}
