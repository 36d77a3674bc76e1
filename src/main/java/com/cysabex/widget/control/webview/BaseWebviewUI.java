/*
 * Hosts a WebView screen that loads a network URL with session cookies, exposes two JavaScript
 * bridges and sends each intercepted link navigation to WapJumpTool. initView must run first: it
 * inflates the layout, configures settings, installs the bridges, clients and pull-to-refresh,
 * then loads the URL either through synCookies or, below API 14, through a WebViewTask. Scripts
 * injected by loadJsInWebview report hidden field values back through GetShareParam, whose
 * callbacks post to mHandler so fields such as mNotifyUrl are written on that thread, and the last
 * step of that chain calls sharePage. Load progress reaches the SwipeRefreshLayout through the
 * handler field, while file-chooser callbacks wait in fields until onActivityResult answers them.
 */
package com.cysabex.widget.control.webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysabex.widget.control.share.EncryptUtil;
import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.ui.BaseUI;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;

import java.util.HashMap;

public class BaseWebviewUI extends BaseUI {
	
	/**
	 * Values read from page elements with matching ids by loadJsInWebview; processParam assigns
	 * them by type code 1 to 8, with webContent holding code 2 (the hidden_info element) and
	 * mShareReturnUrl code 8.
	 */
	protected String mActId,
			mNotifyUrl,
			mNotifyType,
			mNotifyStr,
			mShareTitle,
			mShareImgUrl,
			webContent,
			mShareReturnUrl;
	
	/**
	 * Maps each page URL to the title reported for it; it is created in initView, and
	 * onReceivedTitle skips the put while it is still null.
	 */
	protected HashMap<String, String> mTitleMap;
	/**
	 * Created in initView; the JavaScript bridge methods post through it, so their field writes
	 * and sharePage run on the thread that called initView rather than on the bridge thread.
	 */
	public Handler mHandler;
	
	protected String webTitle,shareUrl,type;
	protected WebView webView;
	protected View viewTitle,txtTitleLine,txtBack,viewRefresh,viewTitleRight,viewShare;
	protected TextView txtTitle,txtClose;
	protected WebViewTask webViewTask;
	protected  SwipeRefreshLayout swipeLayout;
	/**
	 * Latest load progress from onProgressChanged, 0 to 100; the handler stops the refresh spinner
	 * only at exactly 100, and setH5ShareParams passes the value to the share bean.
	 */
	protected int num = 0;
	/**
	 * Counts finished page loads; the close button can only appear once this passes 1.
	 */
	protected int jumpPageCount = 0;
	/**
	 * Read once in initView to enable pull-to-refresh, so a subclass must set it before calling
	 * initView.
	 */
	protected boolean isCanFresh = false;

	/**
	 * Every stored cookie is removed before the session cookies are added, so the jar holds only
	 * what setCydatixCookie sets. The sync runs before loadUrl so that the first request already
	 * carries those cookies.
	 */
	public void synCookies(String url) {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		setCydatixCookie(cookieManager,url);
		CookieSyncManager.getInstance().sync();
		webView.loadUrl(url);
	}
	
	/**
	 * Adds the uuid and token cookies for both domains only when HostTool reports a non-empty
	 * token and uuid; otherwise nothing is added, and after synCookies the jar stays empty.
	 */
	public void setCydatixCookie(CookieManager cookieManager ,String url){
		if(StringTool.isNotNull(HostTool.getJcgcsToken()) && StringTool.isNotNull(HostTool.getJcgcsUuid()))
		{
			cookieManager.setCookie(".sportsapp.example", "device_uuid=" + AcpConfig.S_fppBean.uuid);
			cookieManager.setCookie(".sportsapp.example", "jcob_token=" + AcpConfig.S_fppBean.token);
			cookieManager.setCookie(".partnersite.example", "device_uuid=" +  AcpConfig.S_fppBean.uuid);
			cookieManager.setCookie(".partnersite.example", "ftx_token=" + AcpConfig.S_fppBean.token);
		}
	}
	
	/**
	 * Applied in initView before the first load. JavaScript has to stay enabled for
	 * loadJsInWebview and both bridges to work, and LOAD_NO_CACHE makes each navigation fetch from
	 * the network.
	 */
	public void setWebviewAttributes() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		settings.setSavePassword(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	/**
	 * Called from onPageStarted, so the removal repeats on every page load; below API 11 it does
	 * nothing.
	 */
	public void removeAccessibility() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}
	
	/**
	 * Share is offered only for these type values; a null type matches none of them, because
	 * equals is called on the literals.
	 */
	public boolean isShowShare()
	{
		if("zixun".equals(type) || "deskTopImg".equals(type)
				|| "xlr".equals(type) || "ylwap".equals(type)
				|| "vipTreeShare".equals(type)
				|| "jiang".equals(type) 
				|| "huodong".equals(type) 
				|| "lt".equals(type) 
				)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Each probe reports a found element's value with a type code that processParam maps to a
	 * field. Only the last probe has an else branch, which calls processNoParam when
	 * shareReturnUrl is missing, so both outcomes end in sharePage, which reads mNotifyUrl set by
	 * code 3.
	 */
	protected void loadJsInWebview()
	{
		webView.loadUrl(getJsString("actId","1"));
		webView.loadUrl(getJsString("hidden_info","2"));
		webView.loadUrl(getJsString("notifyUrl","3"));
		webView.loadUrl(getJsString("notifyType","4"));
		webView.loadUrl(getJsString("notifyStr","5"));
		webView.loadUrl(getJsString("shareTitle","6"));
		webView.loadUrl(getJsString("shareImgUrl","7"));
		webView.loadUrl("javascript: if(document.getElementById('shareReturnUrl')){window.GetShareParam.processParam(document.getElementById('shareReturnUrl').value, 8)}else{ window.GetShareParam.processNoParam(); }");
	}
	
	/**
	 * Builds a javascript: URL that calls GetShareParam.processParam with the element's value and
	 * the code; for example id notifyUrl with num 3 yields processParam(value, 3). Nothing is sent
	 * when the element is absent, and num is inserted unquoted, so it must be numeric text.
	 */
	public String getJsString(String id,String num) {
		return "javascript: if(document.getElementById('"+id+"')){window.GetShareParam.processParam(document.getElementById('"+id+"').value, "+num+") };";
	}
	
	/**
	 * Resource ids are looked up by name at run time, so the layout must define every id used
	 * here; txtTitle is used at once and must exist.
	 */
	protected void initViews(String titleName)
	{
		setContentView(UiTool.getResId("layout", "control_basewebview"));
		viewTitle = findViewById(UiTool.getResId("id", "viewTitle"));
		txtTitleLine = findViewById(UiTool.getResId("id", "txtTitleLine"));
		txtTitle = findViewById(UiTool.getResId("id", "txtTitle"));
		txtBack = findViewById(UiTool.getResId("id", "txtBack"));
		txtClose = findViewById(UiTool.getResId("id", "txtClose"));
		viewTitleRight = findViewById(UiTool.getResId("id", "viewTitleRight"));
		webView = findViewById(UiTool.getResId("id", "uservipwebView"));
		swipeLayout = findViewById(UiTool.getResId("id", "swip_container"));
		viewShare = findViewById(UiTool.getResId("id", "tv_share"));
		
		txtTitle.setText(titleName);
	}
	
	/**
	 * Views and settings must exist before the bridges and clients are attached, and mHandler must
	 * exist before any bridge callback posts to it. A url that is not http or https is never
	 * loaded here, and pull-to-refresh then only stops the spinner through message 0.
	 */
	protected void initView(String title,final String url) {
		mTitleMap = new HashMap<String, String>();
		initViews(title);
		setWebviewAttributes();
		mHandler = new Handler();
		
		webView.addJavascriptInterface(new MyAndroidJs(), "GetShareParam");

        AndroidJsObject androidObject = new AndroidJsObject();
        webView.addJavascriptInterface(androidObject, "androidObject");

		webView.requestFocus();
		
		if(null != swipeLayout)
		{
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					if(URLUtil.isNetworkUrl(url)){
					webView.reload();
					}else{
					handler.sendEmptyMessage(0);
					}
				}
			});
			swipeLayout.setEnabled(isCanFresh);
		}
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		if(URLUtil.isNetworkUrl(url)){
			DebugLog.logInfo("Url:" + url);
			if (Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				webViewTask = new WebViewTask(url);
				webViewTask.execute();
			}else {
				synCookies(url);
			}
		}
	}
	
	/**
	 * doInBackground does no work and its result is ignored; the task only splits the cookie reset
	 * in onPreExecute from the cookie setting and load in onPostExecute.
	 */
	protected class WebViewTask extends AsyncTask<Void, Void, Boolean>{
		CookieManager cookieManager;
		
		String url;
		
		public WebViewTask(String url){
			this.url = url;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute(){
			CookieSyncManager.createInstance(BaseWebviewUI.this.context);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			setCydatixCookie(cookieManager,url);
	        CookieSyncManager.getInstance().sync();
	        BaseWebviewUI.this.webView.loadUrl(url);
		}
	}

	/**
	 * Every result goes to ShareTool first, then a picked file is handed back to the WebView
	 * callback stored by MyWebChromeClient. On API 21 and later the array callback gets
	 * parseResult's value; below that, a cancel or a missing intent delivers null. The stored
	 * callback is cleared afterwards so the next chooser starts fresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareTool.authorizeCallBack(requestCode, resultCode, data);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if (requestCode == REQUEST_SELECT_FILE) {
				if (null == mUploadMessages) {
					return;
				}
				mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				mUploadMessages = null;
			}
		}else {
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage) {
					return;
				}

				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

	/**
	 * Builds the share bean from the page title, the URL chosen by setShareUrl and the latest
	 * progress, so setShareUrl must run first, as sharePage does.
	 */
	public void setH5ShareParams() {
        ShareBean shareBean = new ShareBean();
        shareBean.setContext(context);
        shareBean.setBaiduCountKey("WXFX001");
        shareBean.setBaiDuCountName("h5页面按钮分享");
        shareBean.setView(webView);
        shareBean.setTitle(webTitle);
        shareBean.setUrl(shareUrl);
        shareBean.setContent("分享");
        shareBean.setNum(num);
        shareBean.setShareType(1);
        ShareTool.share(shareBean);
    }

    public void guessLiveShare() {
    }

	public void sharePage() {
		setShareUrl();
		setH5ShareParams();
    }

	/**
	 * Prefers the page-supplied notifyUrl and otherwise uses the WebView's current URL. The
	 * resource id drops the query before encrypting and appends the current millisecond time; for
	 * example a/b?x=1 is encrypted as a/b, and two shares of the same page get different ids.
	 */
	public void setShareUrl() {
		if (StringTool.isNotNull(mNotifyUrl)) {
			shareUrl = mNotifyUrl;
		} else {
			shareUrl = webView.getUrl();
		}

		String shareId = shareUrl;
		if (StringTool.isNotNull(shareUrl) && shareUrl.contains("?")) {
			shareId = shareUrl.substring(0, shareUrl.indexOf("?"));
		}
		ShareTool.shareResourceId = "link_" + EncryptUtil.encrypt(shareId, null) + "_" + System.currentTimeMillis();
	}
	
	public class MyWebViewClient extends WebViewClient{
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			if (null == webView || null == txtClose) {
				return;
			}
			// The close button is shown once more than one page has finished and the WebView has
			// back history; nothing here hides it again.
			jumpPageCount++;
			if(null != txtClose && txtClose.getVisibility() != View.VISIBLE &&
					jumpPageCount > 1 && webView.canGoBack()){
				txtClose.setVisibility(View.VISIBLE);
			}
			String pageTitle = view.getTitle();
			// Falls back to a fixed title when the page reports none.
			if(StringTool.isNotNull(pageTitle)){
				txtTitle.setText(pageTitle);
			}else{
				txtTitle.setText("天天盈球");
			}
		}
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			removeAccessibility();
		}
		
		/**
		 * Returns true for every URL, so the WebView never navigates on its own; WapJumpTool
		 * either opens another app or screen or loads the URL into this view. An exception is
		 * logged and the navigation is dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				
				WapJumpTool.toClientUI(url, BaseWebviewUI.this.context, view);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A subclass that returns true from isDirectClose makes Back close the screen at once;
		// otherwise Back walks the WebView history before the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && isDirectClose()){
			finish();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isDirectClose(){
		return false;
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The page is replaced with about:blank and the view is detached before destroy(); the
		// parent cast requires the WebView to still be attached.
		if(webView != null){
			webView.clearCache(true);
			webView.loadUrl("about:blank");
			webView.freeMemory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
		}
	}

	/**
	 * Exposed to pages as GetShareParam; both methods post their work to mHandler instead of
	 * touching fields on the bridge thread.
	 */
	public class MyAndroidJs {  
		@JavascriptInterface
	    public void processParam(String param,final int paramType) {  
            mHandler.post(new Runnable() {
            	
				@Override
				public void run() {
					DebugLog.logInfo(" processParam paramType:" + paramType + " param:" + param);
			    	// Codes outside 1 to 8 are ignored; code 8 stores the return URL and starts
			    	// sharing at once.
			    	if (1 == paramType) {
			    		mActId = param;
					}else if (2 == paramType) {
						webContent = param;
					}else if (3 == paramType) {
						mNotifyUrl = param;
					}else if (4 == paramType) {
						mNotifyType = param;
					}else if (5 == paramType) {
						mNotifyStr = param;
					}else if (6 == paramType) {
						mShareTitle = param;
					}else if (7 == paramType) {
						mShareImgUrl = param;
					}else if (8 == paramType) {
				    	mShareReturnUrl = param;
				        sharePage();
				    }
				}
			});
            
            
	    }  
		@JavascriptInterface
		public void processNoParam() {  
	        mHandler.post(new Runnable() {
            	
				@Override
				public void run() {
					DebugLog.logInfo(" process-- NoParam");
			    	sharePage();
				}
			});
	    }  
	} 

    /**
     * Exposed to pages as androidObject; downloadFile ignores anything but http or https, and
     * closeReportView hands RESULT_OK to the caller before finishing on the UI thread.
     */
    public class AndroidJsObject {

        @JavascriptInterface
        public void downloadFile(final String url) {
            if (!URLUtil.isNetworkUrl(url)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void closeReportView() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logInfo("webview","closeReportView() 方法被执行");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

    }

	public class MyWebChromeClient extends WebChromeClient {
		
	    /**
	     * Stores the progress and sends message 1 from a new thread, so the spinner is changed by
	     * the handler; the sleep after sending delays only the end of that thread, not the
	     * message.
	     */
	    @Override  
	    public void onProgressChanged(WebView view, int progress) {
	    	num = progress;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
	    }
	    
	    /**
	     * Keeps webTitle for the share bean and records the title under the WebView's current URL.
	     */
	    @Override
	    public void onReceivedTitle(WebView view, String title) {
	    	super.onReceivedTitle(view, title);
	    	webTitle = title;
	    	if(StringTool.isNotNull(title)){
	    		txtTitle.setText(title);
	    	}else{
	    		txtTitle.setText("天天盈球");
	    	}
	    	if(null != mTitleMap){
	    		mTitleMap.put(webView.getUrl(), title);
	    	}
	    }
	    
	    /**
	     * The page's script waits for this alert until confirm() is called, so the dialog is
	     * non-cancelable and its only button confirms.
	     */
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle("");
	        builder.setMessage(message);
	        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                result.confirm();
	            }
	        });
	        builder.setCancelable(false);
	        builder.create();
	        builder.show();
	        return true;
	    }
	    
	    
	    /**
	     * These overloads are not overrides; they match the older chooser callback names used
	     * before API 21, and each requests images whatever acceptType says. The callback stays in
	     * mUploadMessage until onActivityResult sees FILECHOOSER_RESULTCODE.
	     */
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        openFileChooser(uploadMsg, acceptType);
	    }

	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	    	mUploadMessage = uploadMsg;  
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
	        intent.addCategory(Intent.CATEGORY_OPENABLE);  
	        intent.setType("image/*");  
	        try{  
	        	context.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), FILECHOOSER_RESULTCODE);  
	        }catch (Exception e){  
	        	e.printStackTrace();
	        }  
	    }

	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	    	openFileChooser(uploadMsg, "");
	    }

	    /**
	     * A pending callback is answered with null before a new one is stored, so no request is
	     * left waiting. When no activity handles the intent, the callback is dropped and false
	     * tells the WebView that no chooser is showing.
	     */
	    @Override
		public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
		{
			if(null != mUploadMessages)
			{
				mUploadMessages.onReceiveValue(null);
				mUploadMessages = null;
			}
			mUploadMessages = filePathCallback;
			Intent intent = fileChooserParams.createIntent();
			try
			{
				context.startActivityForResult(intent, REQUEST_SELECT_FILE);
			}catch(ActivityNotFoundException e){
				mUploadMessages = null;
				Toast.makeText(getApplicationContext(), "不能打开文件选择器", Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		}

	}
	
	

    // what 1: loading progress changed, what 0: stop the refresh indicator
    protected Handler handler =  new Handler()
    {
        // Message 1 turns the spinner on while num is below 100 and off at 100; for example
        // progress 40 starts it if idle, and progress 100 stops it. Message 0 is sent by a refresh
        // of a non-network URL.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                	if(null != swipeLayout)
                	{
                		if (num == 100) {
                			swipeLayout.setRefreshing(false);
                        }
                        else {
                        	if (!swipeLayout.isRefreshing()) {
                        		swipeLayout.setRefreshing(true);
							}
                        }
                    
                	}
                	break;
                }
                case 0:
                	if(null != swipeLayout)
                	{
                		swipeLayout.setRefreshing(false);
                	}
                	break;
                default:
                    break;
            }
        }
    };
	/**
	 * Request codes for onActivityResult are 100 for the chooser on API 21 and later and 10 for
	 * older releases; each pending callback stays in its field until the matching result arrives.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public static final int REQUEST_SELECT_FILE = 100;
	public int FILECHOOSER_RESULTCODE = 10; 
	public ValueCallback<Uri[]> mUploadMessages;
}
