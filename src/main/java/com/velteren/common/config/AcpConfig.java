/*
 * Holds app-wide settings as mutable static fields that other classes read and write directly: the
 * screen size stored by BaseUI, the application context and package, the plugin parameters, the
 * channel, the server addresses and the version strings.
 */
package com.velteren.common.config;

import android.content.Context;

import com.cydatix.yingqiu.plugins.FindPluginParamBean;
import com.cydatix.yingqiudashi.BuildConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用全局配置
 */
public class AcpConfig {

    public static boolean S_debugFlag = false;

    /**
     * Screen width and height are in pixels and density is in dpi; they stay 0 until a BaseUI
     * screen has been created.
     */
    public static int S_scrWidth;
    public static int S_scrHeight;
    public static int S_scrDensity;

    public static Context S_applicationContext;
    public static String S_applicationPackageName;

    /**
     * 插件初始化参数，FindTool.initJcgcsSet 设置
     */
    public static FindPluginParamBean S_fppBean;
    public static String S_agentValue;
    /**
     * 渠道号，即构建的渠道
     */
    public static String S_agentId = BuildConfig.FLAVOR;

    /**
     * 服务器地址，HostTool.setDomainUrl 选择
     */
    public static String S_serverURL = "http://open.app.example";
    /**
     * Second server address, for score data; it is kept apart from S_serverURL.
     */
    public static String S_serverScoreURL = "http://live.open.app.example";

    public static String S_softVersion = "8.1.5";
    /**
     * Built once when the class loads, so "client_8.1.5" by default; a later change to
     * S_softVersion does not update this header value.
     */
    public static String S_HTTP_HEADER_VERSION_VALUE = "client_" + S_softVersion;
    public static String S_mobileImei;
    public static String S_macAdrs;
    public static boolean S_isReflushMoney = false;

    /**
     * 分享链接中去掉的参数
     */
    public static final Set<String> G_excludeParamsSet = new HashSet<String>();
}
