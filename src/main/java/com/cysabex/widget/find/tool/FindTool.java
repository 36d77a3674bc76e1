/*
 * Holds the plugin's shared static state and its entry points: initialisation from a JSON
 * argument, token login, exit, the agent-secret thread, a network check, and cached image sizes
 * and default drawables. initJcgcsSet records screen metrics and the application context, starts
 * one repeating KeepTool alarm, and copies parsed plugin parameters into AcpConfig.S_fppBean.
 * exitByJcgscAction undoes this: it raises the stop flag, cancels the alarm, and clears the bean
 * and user data.
 */
package com.cysabex.widget.find.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.cysabex.widget.find.timer.KeepTool;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.SharedDataTool;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.UiTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.xml.BaseNetHandler;
import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.alibaba.fastjson.JSON;

import org.json.JSONArray;

public class FindTool {
	
	public static final String S_intent_getAgentValue ="intent_getAgentValue";
	public static final String S_intent_loginSuc= "intent_loginSuc";
	public static final String S_intent_loginFail= "intent_loginFail";
	/**
	 * Raised by exitByJcgscAction and checked by AgentGetThread's loop. Nothing here lowers it
	 * again, so a thread started after an exit stops at once.
	 */
	public static boolean   	S_stopAllThread = false;
	public static AgentGetThread S_agentThread = null;
	public static Thread     S_waitThread;
	public static Drawable S_defaultTeamBitmap;
	public static Drawable S_defaultIconBitmap;
	public static Drawable S_defaultImgBitmap;
	
	public static int S_img_width_big ;
	public static int S_img_width_small ;
	public static int S_img_height_big ;
	public static int S_img_width_multi ;
	public static int S_img_height_team;
	public static KeepTool S_keepTool;
	
		
	public static void initJcgcsSet(Activity act,JSONArray args){
		// With a null array nothing is initialised, not even the screen metrics or the alarm.
		if(args==null){
			return;
		}
		AcpConfig.S_debugFlag = true;
		DebugLog.logInfo("init--初始化天天盈球");
		initWindowParams(act);
		// The keep-alive reads the application context that initWindowParams has just set.
		if(S_keepTool==null){
			// Created only once. exitByJcgscAction cancels the alarm and drops the instance, so a
			// later call creates a fresh one.
			S_keepTool = new KeepTool();
			S_keepTool.createAlarm();
		}
		if(AcpConfig.S_fppBean==null){
			AcpConfig.S_fppBean = new FindPluginParamBean();
		}
		
		try {
			// Only the first array element is read, as a JSON string. The seven listed fields are
			// copied onto the existing bean rather than replacing it. A parse or index error is
			// printed and leaves the bean as it was.
			String initArgs = args.getString(0);
			DebugLog.logInfo("初始化天天盈球args:"+initArgs);
			if(StringTool.isNotNull(initArgs)){
				FindPluginParamBean bean = JSON.parseObject(initArgs,FindPluginParamBean.class);
				if(bean!=null){
					AcpConfig.S_fppBean.uuid = bean.uuid;
					AcpConfig.S_fppBean.agentId = bean.agentId;
					AcpConfig.S_fppBean.platform = bean.platform;
					AcpConfig.S_fppBean.appVersion = bean.appVersion;
					AcpConfig.S_fppBean.token = bean.token;
					AcpConfig.S_fppBean.version = bean.version;
					AcpConfig.S_fppBean.apiHost = bean.apiHost;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private static void initWindowParams(Activity act){
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AcpConfig.S_scrWidth = dm.widthPixels;
		AcpConfig.S_scrHeight = dm.heightPixels;
		AcpConfig.S_scrDensity = dm.densityDpi;
		
		SharedDataTool.setSharedData(act, "scrWidth", String.valueOf(AcpConfig.S_scrWidth));
		SharedDataTool.setSharedData(act, "scrHeight", String.valueOf(AcpConfig.S_scrHeight));
		SharedDataTool.setSharedData(act, "scrDensity", String.valueOf(AcpConfig.S_scrDensity));
		AcpConfig.S_applicationContext = act.getApplicationContext();
		AcpConfig.S_applicationPackageName =act.getApplicationContext().getPackageName();
	}
	
	public static void loginByJcgscToken(Activity act ,JSONArray args){
		DebugLog.logInfo("login天天盈球");
		if(AcpConfig.S_fppBean==null){
			AcpConfig.S_fppBean = new FindPluginParamBean();
		}
		// The bean is created even when args is null. Only the token is taken from the parsed
		// JSON, leaving the other fields intact.
		if(args==null)return;     
		try {
			String loginArgs = args.getString(0);
			DebugLog.logInfo("loginArgs:"+loginArgs);
			if(StringTool.isNotNull(loginArgs)){
				FindPluginParamBean fpp = JSON.parseObject(loginArgs,FindPluginParamBean.class);
				if(fpp!=null){
					AcpConfig.S_fppBean.token = fpp.token;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	public static void loginCydatixByToken(Context context,String token){
	}
	

	public static void exitByJcgscAction(){
		// Running AgentGetThread loops exit on this flag; the thread references are only dropped,
		// not joined. S_keepTool is nulled after cancelAlarm, so a second exit cancels nothing.
		FindTool.S_stopAllThread = true;
		S_waitThread = null;
		S_agentThread = null;
		if(S_keepTool!=null){
			S_keepTool.cancelAlarm();
			S_keepTool = null;
		}
		AcpConfig.S_fppBean = null;
		AppData.userData = null;
		
		DebugLog.logInfo("社区--退出应用");
	}
	
	
	public static void startGetAgent(Activity act ,Handler handler){
		// No thread is started when the secret is already known. At most one is started until
		// exitByJcgscAction clears S_agentThread.
		if(StringTool.isNotNull(AcpConfig.S_agentValue)){
			return;
		}
		if(S_agentThread==null){
			S_agentThread = new AgentGetThread(act, handler);
			S_agentThread.start();
		}
	}
	
	
	public static boolean hasAgentValue(){
		// True only when both the secret and HttpParamTool's time-difference flag are present.
		if(StringTool.isNotNull(AcpConfig.S_agentValue)&&HttpParamTool.S_TIME_DIFFERENCE_GET){
			return true;
		}else{
			return false;
		}
	}
	
	
	
	public static void startLogin(Activity act){
		Handler handler = new BaseNetHandler(act) {
			
			@Override
			public void handleFirst() {}
			
			@Override
			public void handleBean(int actionFlag, BaseBean bean) {
			}
		};
		// The constructor sends the login request itself. The handler above has empty handleFirst
		// and handleBean, so the reply is not acted on here.
		new LoginTest(act,handler);
	}
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgrConn=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(mgrConn!=null){
        	NetworkInfo[] net_info = mgrConn.getAllNetworkInfo();
            if (net_info != null) {
                // Returns true as soon as any network the manager reports is CONNECTED. A null
                // manager or a null list counts as no network.
                for (int i = 0; i < net_info.length; i++) {
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                    	DebugLog.logInfo("网络连接---true");
                        return true;
                    }
                }
            }
        }
		DebugLog.logInfo("网络连接---false");
        return false;
    }
	
	public static void initImgStaticValues(Context context){
		// Sizes are computed once from S_scrWidth, so initWindowParams must have run first. With
		// S_scrWidth 1080 and dpToPx scaling by 3: big = 1080 - 114 = 966; small = (int)(966 *
		// 0.4) = 386; multi = (1080 - (48*2 + 36*2)) / 3 = 304.
		if(S_img_width_big==0){
			S_img_width_big = AcpConfig.S_scrWidth-UiTool.dpToPx(context, 38);
			S_img_width_small = (int) (S_img_width_big*0.4);
			S_img_width_multi = (AcpConfig.S_scrWidth - (UiTool.dpToPx(context, 16)*2+UiTool.dpToPx(context, 12)*2))/3;
			S_img_height_big = UiTool.dpToPx(context, 150);
			S_img_height_team = UiTool.dpToPx(context, 30);
			
			DebugLog.logInfo("S_img_width_big: " + S_img_width_big);
			DebugLog.logInfo("S_img_width_small: " + S_img_width_small);
			DebugLog.logInfo("S_img_width_multi: " + S_img_width_multi);
			DebugLog.logInfo("S_img_height_big: " + S_img_height_big);
		}
		if(S_defaultImgBitmap==null){
			S_defaultImgBitmap = context.getResources().getDrawable(UiTool.getResId("drawable", "find_content_img_default"));
			
		}
		if(S_defaultIconBitmap==null){
			S_defaultIconBitmap = context.getResources().getDrawable(UiTool.getResId("drawable", "find_user_head_img_default"));
		}
		if(S_defaultTeamBitmap==null){
			S_defaultTeamBitmap = context.getResources().getDrawable(UiTool.getResId("drawable", "find_team_logo_default"));
			
		}
		
	}

	
	public static String subStringByLimit(String title,int limit){
		// A null title is returned as is. For example, ("abcdef", 4) gives "abcd". A negative
		// limit makes substring throw.
		if(title==null||title.length()<=limit){
			return title;
		}else{
			return title.substring(0,limit);
		}
	}
	
	
}
