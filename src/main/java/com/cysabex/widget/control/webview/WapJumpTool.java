package com.cysabex.widget.control.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.velteren.common.util.ActivityTool;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.cydatix.yingqiu.plugins.CydatixClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WapJumpTool {
	public static void toClientUI(String url,Activity context, WebView webView){
		if(url.startsWith("https://ds.alipay.com")){
			try{
				String newUrl = URLDecoder.decode(url);
				url = reConstructionAlipayUrl(newUrl);
				System.out.println("----------------------shouldOverrideUrlLoading newUrl="+newUrl);
				System.out.println("----------------------shouldOverrideUrlLoading 自构Url="+url);
			}catch(Exception e){
				e.printStackTrace();
			}

		}
		DebugLog.logInfo("WapJump--: " + url);
		// The login check comes first, so any URL containing this path opens the login screen
		// whatever its host.
		if (url.contains("/m/login.do")) {
			

			ActivityTool.forwardTarget(context, "uikey_user_login", new String[][]{{"LOGIN_BET", "2"}});
		}else if(	(url.contains("lotteryapp.example") || url.contains("sportsapp.example") || url.contains("lotterytwo.example") || url.contains("lotterycdn.example"))
				&&	(url.endsWith(".apk") || url.contains(".apk?") || url.contains("/t/down.do?"))){
			Intent intent= new Intent();  
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		}else if(url.startsWith("weixin://")){
			try{
				Intent intent= new Intent();  
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
				
			}catch(ActivityNotFoundException e){
				Toast.makeText(context, "请安装最新版的微信", Toast.LENGTH_SHORT).show();
			}
		}else if(url.startsWith("alipays:") || url.startsWith("alipay")){
			try{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));	
			}catch(Exception e){
				Toast.makeText(context, "未检测到支付宝客户端，请安装后重试", Toast.LENGTH_SHORT).show();
			}
		}else if(url!=null && url.contains("intent://platformapi/startapp") && url.contains("scheme=alipays")){
			System.out.println("----------------------shouldOverrideUrlLoading url=1支付宝充值进来了");
			Intent intent;
			try {
				intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME );
				intent .addCategory("android.intent.category.BROWSABLE" );
				intent .setComponent( null );
				context.startActivity (intent );
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "未检测到支付宝客户端，请安装后重试", Toast.LENGTH_SHORT).show();
			}				
			
		}else if(url.startsWith("jcob://")){
			// The activity is asked to finish before the jcob URL is passed to
			// CydatixClient.nativeOpenH5.
			DebugLog.logInfo("WapJump--: 进到关闭页面逻辑");
			context.finish();
			CydatixClient.nativeOpenH5(url);
		}else if(url.startsWith("tel:")){
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else if(url.startsWith("mqqapi://forward")){
			try{
				Intent intent= new Intent();  
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			}catch(ActivityNotFoundException e){
				Toast.makeText(context, "请安装QQ最新版", Toast.LENGTH_SHORT).show();
			}
		}
		
		
		else if(	(url.startsWith("https://m.sportsapp.example/#/chargeIng/")
							|| url.startsWith("https://daily.sportsapp.example/#/chargeIng"))
							&& (url.indexOf("openFlag=0") > 0)){
			// Charge pages whose openFlag=0 appears after the first character open
			// NoDisplayWebView with the URL as WEB_VIEW_URL instead of loading here.
			DebugLog.logInfo("WapJumpTool","enter jump code");
			Intent intent = new Intent();
			intent.putExtra("WEB_VIEW_URL", url);
			intent.setClass(context, NoDisplayWebView.class);
			context.startActivity(intent);
		}else{
			// Null until the web view has committed a page; the load then goes without a Referer.
			String referer = webView.getUrl();
			Map<String, String> map = new HashMap<String, String>();
			// A referer on the recharge host is replaced by a fixed Referer value; any other
			// non-null referer is sent unchanged.
			if(referer != null && (referer.startsWith("https://recharge.paygate.example") || referer.startsWith("http://recharge.paygate.example")))
				map.put("Referer", "https://center.cardpay.example");
			else if(referer != null)
				map.put("Referer", referer);
			DebugLog.logInfo("Wap UA--: " + webView.getSettings().getUserAgentString());
			webView.loadUrl(url, map);
		}
		
	}
	
	public static String reConstructionAlipayUrl(String url) {
    	if (StringTool.isNotNull(url)) {
    		if (url.contains("://platformapi/startapp?")) {
    			url = url.replace("://platformapi/startapp?", "&");
    		}
    		if (url.contains("https://ds.alipay.com/?")) {
        		url = url.replace("https://ds.alipay.com/?","intent://platformapi/startapp?");
    		}
			url += "#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end";
		}
		
		return url;
    }
}
