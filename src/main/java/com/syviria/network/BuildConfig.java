package com.syviria.network;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.syviria.network";
  public static final String BUILD_TYPE = "release";
  // Field from build type: release
  // The servers' base address: the same setting as constant.URLS (system property "dreambook.server").
  public static final String BaseUrl = com.syviria.dreambook.constant.URLS.BASE_ADDRESS;

  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
