package com.syviria.network;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.syviria.network";
  public static final String BUILD_TYPE = "release";
  // Field from build type: release
  public static final String BaseUrl = "https://api.service.example";

  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
