package com.velteren.common.config;

/**
 * 文件路径配置
 */
public class FilePathConfig {

    /**
     * sd卡根路径，DebugLog.getRootPath 首次调用时设置
     */
    public static String S_mSdRootPath;
}
