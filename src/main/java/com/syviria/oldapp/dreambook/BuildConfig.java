package com.syviria.oldapp.dreambook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.syviria.oldapp.dreambook";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final boolean DOWNLOAD_INTERNAL_BOOK = true;
  public static final String INTERNAL_BOOK_KEY = "38";
  public static final boolean IS_DREAMBOOK = true;

  public static final int VERSION_CODE = 193;
  public static final String VERSION_NAME = "6.0.1";
}
