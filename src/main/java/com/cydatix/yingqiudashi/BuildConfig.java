package com.cydatix.yingqiudashi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydatix.yingqiudashi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "2335083";
  public static final int VERSION_CODE = 801050;
  public static final String VERSION_NAME = "8.1.5";
}
