package com.galvalio.mytvonline;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galvalio.mytvonline";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.1";
}
