package com.cydatix.yingqiu.plugins;

/**
 * The JSON argument of the find plugin's init and login actions.
 */
public class FindPluginParamBean {
    public String uuid;
    public String agentId;
    public String platform;
    public String appVersion;
    public String token;
    public String version;
    public String apiHost;
}
