/*
 * Sets up app identity and server selection by writing static fields in AcpConfig. setAppInfo
 * stores the application context, package name and version header, fills IMEI and MAC only when
 * they are empty, then calls setServerUrlByParam. setDomainUrl restores a saved server URL, probes
 * two hosts at once and picks one from response times shared through the S_time and S_end fields,
 * saving the choice. getSecretKey fetches an RSA public key and, when the reply checks out,
 * replaces the version header with its encrypted form. Each network Handler relies on its message
 * code matching the code given to NetParam.
 */
package com.velteren.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.velteren.common.util.sign.RsaUtils;
import com.velteren.common.util.sign.SKeyBean;
import com.alibaba.fastjson.JSON;

public class HostTool {
    
    
    public static String getJcgcsToken() {
        // Returns "" instead of failing when S_fppBean is unset.
        return AcpConfig.S_fppBean != null ? AcpConfig.S_fppBean.token : "";
    }
    public static String getJcgcsUuid() {
        return AcpConfig.S_fppBean != null ? AcpConfig.S_fppBean.uuid : "";
    }
    /**
     * 设置应用信息，并初始化IMEI与mac地址
     * @param mContext
     */
    public static void setAppInfo(Context mContext,int imeiFlag) {
        AcpConfig.S_applicationContext = mContext.getApplicationContext();
        AcpConfig.S_applicationPackageName = mContext.getApplicationContext().getPackageName();
        // Sets the header to plain "client_<version>". If this runs after getSecretKey's reply, it
        // overwrites the encrypted value, so call setAppInfo first.
        AcpConfig.S_HTTP_HEADER_VERSION_VALUE = "client_"+AcpConfig.S_softVersion;
        //IMEI
        if (!StringTool.isNotNull(AcpConfig.S_mobileImei)) {
            // Computed only when empty, so repeated calls keep the first value.
            AcpConfig.S_mobileImei = getImei(mContext);
        }
        //macAdrs
        if (!StringTool.isNotNull(AcpConfig.S_macAdrs)) {
        	AcpConfig.S_macAdrs = getMacAddress(mContext);
        }
        
        setServerUrlByParam(mContext, imeiFlag);
        
    }
    /**
     * Start times (1, 2) and end times of the two probes in setDomainUrl. An end value of 0 means
     * that probe has had no successful reply yet.
     */
    public static long S_time1;
    public static long S_time2;
    public static long S_end1;
    public static long S_end2;

     public static void setServerUrlByParam(Context context,int imeiFlag){
     }

    public static void setDomainUrl(final Context context) {
        // 域名的选择失败容错，客户端存储
        if (StringTool.isNotNull(SharedDataTool.getSharedData(context, "serverURL"))) {
            // The saved value is applied at once so a server URL is set before either probe
            // answers.
            AcpConfig.S_serverURL = SharedDataTool.getSharedData(context, "serverURL");
        }

        // 同时请求两个域名，选择响应快的作为主地址
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    BaseBean bb = (BaseBean) msg.obj;
                    String str = bb.getRespMesg();
                    // Only replies whose body contains "success" count. A failed probe never sets
                    // its end time.
                    if (str != null && str.contains("success")) {
                        S_end1 = System.currentTimeMillis();
                        // The first successful reply picks its own host, because the other end
                        // time is still 0. A later reply switches only if its round trip was
                        // shorter. For example, with S_time1=1000, S_end1=1150 and S_time2=1002,
                        // S_end2=1100, the round trips are 150 and 98 ms, so the second host wins.
                        if(S_end2 > 0 && (S_end2 - S_time2) < (S_end1 - S_time1)){
                            AcpConfig.S_serverURL = "http://mobile.app.example";
                            AcpConfig.S_serverScoreURL = "http://live.mobile.app.example";
                        }else{
                            AcpConfig.S_serverURL = "http://open.app.example";
                            AcpConfig.S_serverScoreURL = "http://live.open.app.example";
                        }
                        // Only S_serverURL is saved and later restored at startup.
                        // S_serverScoreURL is set only in this handler.
                        SharedDataTool.setSharedData(context, "serverURL", AcpConfig.S_serverURL);
                    }
                } else if (msg.what == 2) {
                    BaseBean bb = (BaseBean) msg.obj;
                    String str = bb.getRespMesg();
                    if (str != null && str.contains("success")) {
                        S_end2 = System.currentTimeMillis();
                        if(S_end1 > 0 && (S_end1 - S_time1) < (S_end2 - S_time2)){
                            AcpConfig.S_serverURL = "http://open.app.example";
                            AcpConfig.S_serverScoreURL = "http://live.open.app.example";
                        }else{
                            AcpConfig.S_serverURL = "http://mobile.app.example";
                            AcpConfig.S_serverScoreURL = "http://live.mobile.app.example";
                        }
                        SharedDataTool.setSharedData(context, "serverURL", AcpConfig.S_serverURL);
                    }
                }
            }
        };

        NetConnect client = new NetConnect();
        // 清掉上一次选择留下的结束时间
        S_end1 = S_end2 = 0;
        // Each start time is taken just before its request is queued, so the two round trips are
        // measured from their own start.
        S_time1 = System.currentTimeMillis();
        NetParam openParam = new NetParam(context, "http://open.app.example", null, mHandler, 1);
        client.addNet(openParam);
        S_time2 = System.currentTimeMillis();
        NetParam mobileParam = new NetParam(context, "http://mobile.app.example", null, mHandler, 2);
        client.addNet(mobileParam);
    }

    
    public static void getSecretKey(Context context) {
        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Code 10 matches the code given to NetParam below.
                if (msg.what == 10) {
                    BaseBean bb = (BaseBean) msg.obj;
                    try {
                        SKeyBean secretKeyBean = JSON.parseObject(bb.getRespMesg(), SKeyBean.class);
                        // The key is used only when ro is present, respCode is "0000", isrsa is
                        // "1" and key is non-empty. Otherwise the header stays as it was.
                        if (secretKeyBean != null && secretKeyBean.ro != null && "0000".equals(secretKeyBean.ro.respCode) && "1".equals(secretKeyBean.isrsa) && StringTool.isNotNull(secretKeyBean.key)) {
                        	RsaUtils.RsaPublicKey = secretKeyBean.key;
                            // The received key is kept in RsaUtils.RsaPublicKey and used to
                            // encrypt "client_<version>" as the new header value.
                            AcpConfig.S_HTTP_HEADER_VERSION_VALUE
                                    =  RsaUtils.encryptByPublicKey("client_"+AcpConfig.S_softVersion,RsaUtils.RsaPublicKey);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
        };
        NetParam netParam = new NetParam(context, SKeyBean.getKeyUrl(), SKeyBean.getPostKeyUrl(), null, mHandler,10);
        NetConnect netConnect = new NetConnect();
        netConnect.addNet(netParam);
    }
    
    /**
     * 功能说明:获取IMEI，取不到时使用mac地址或UUID
     * @param context
     * @return
     */
    public static String getImei(Context context){
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mImei = "";
		// IMEI只给系统应用(API 29起)，同 OaidPlugin.getImei
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// Below API 29 the device ID is read. On newer versions mImei stays "" and the MAC
			// fallback follows.
			mImei = ((tm.getDeviceId() == null) ? ""
					: tm.getDeviceId());
		}
		// An ID containing nine consecutive zeros is treated as a placeholder and replaced.
		if (mImei.length() == 0 || mImei.contains("000000000")) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			 if (info != null) {
				 String macAddrs = info.getMacAddress(); 
					if (macAddrs != null) {
						// Colons are removed: "02:00:00:00:00:00" becomes "020000000000". That
						// still contains nine zeros, so the UUID fallback below takes over.
						String[] fs = macAddrs.split(":");
						StringBuffer bb = new StringBuffer();
						for (int i = 0; i < fs.length; i++) {
							bb.append(fs[i]);
						}
						mImei = bb.toString();
					}
	        }
		}
      //没有取到IMEI，或mac地址只是系统给的占位值
        if(!StringTool.isNotNull(mImei) || mImei.contains("000000000")){
            // The UUID is the last resort when neither IMEI nor MAC gives a usable value.
            mImei = UUIDTool.getUUID(context);
        }
        return mImei;
    }
    /**
     * 功能说明:获取手机mac地址
     * @param context
     * @return
     */
    public static String getMacAddress(Context context){
		// Unlike getImei, keeps the colons. Returns "" when there is no connection info or the MAC
		// is null.
		String macAddrs = "";
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		 if (info != null) {
			 macAddrs = info.getMacAddress();
	     }
		if(macAddrs == null){
			macAddrs = "";
		}
		return macAddrs;
    }
    
    /**
     * 功能说明:检测网络情况
     * return boolean
     */
    public static boolean checkConnected(Context context) {
		// 是否存在可用连接:
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// Counts a network that is still connecting as connected. No active network gives false.
		if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
