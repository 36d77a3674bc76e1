/*
 * Fetches extension-field data from the score server and hands the result to a caller-supplied
 * callback. getExpandData builds a query URL from customType and operationType "1" and queues it
 * on NetConnect with a Handler and message code 1. The Handler parses the reply into
 * ExpandDataBean. The callback gets the bean only when respCode is "0000" and expandList is
 * non-empty; every other path delivers null.
 */
package com.velteren.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.ExpandDataBean;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;

/**
 * 拓展字段工具类
 */
public class ExpandTextTool {


    /**
     * 功能说明:获取拓展字段
     * @param context
     * @param customType
     * @param callBack
     */
    public static void getExpandData(Context context, String customType, final ExpandCallBack callBack){

        // The default Handler constructor binds to the calling thread's Looper, so the caller
        // needs a Looper thread, and the callback runs on that thread.
        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Code 1 matches the code passed to NetParam below. Any other code is treated as
                // no data.
                if (msg.what == 1) {
                    BaseBean baseBean = (BaseBean) msg.obj;
                    try {
                        if("0000".equals(baseBean.ro.respCode)){
                            // Malformed JSON throws here and ends up in the catch below, which
                            // passes null.
                            ExpandDataBean expandDataBean = JSON.parseObject(baseBean.respMesg, ExpandDataBean.class);
                            // A missing bean, a missing list and an empty list are all reported
                            // the same way, as null.
                            if(expandDataBean == null || expandDataBean.expandList == null || expandDataBean.expandList.size() <= 0){
                                callBack.onExpandDataLoaded(null); //null 代表不显示拓展字段
                            }else{
                                callBack.onExpandDataLoaded(expandDataBean);// 显示 服务器返回的内容
                            }
                        }else{
                            callBack.onExpandDataLoaded(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onExpandDataLoaded(null);
                    }
                }else{
                    callBack.onExpandDataLoaded(null);
                }
            };
        };
        HashMap<String, Object> cydatixClientParam = new HashMap<String, Object>();
        cydatixClientParam.put("customType", customType);
        cydatixClientParam.put("operationType", "1");
        // S_serverScoreURL can be replaced at runtime by HostTool.setDomainUrl, so the host
        // depends on when this runs.
        String url = AcpConfig.S_serverScoreURL + "/support/serviceDemand.do";
        url = HttpParamTool.getResultUrl(url, cydatixClientParam);
        NetParam netParam = new NetParam(context, url, null, mHandler, 1);
        NetConnect netConnect = new NetConnect();
        netConnect.addNet(netParam);

    }


    /**
     * 拓展字段回调
     *
     */
    public interface ExpandCallBack{
        /**
         * 功能说明:拓展字段获取完成
         * @param expandDataBean  null 代表没有数据
         */
        public void onExpandDataLoaded(ExpandDataBean expandDataBean);
    }

}
