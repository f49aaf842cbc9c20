package com.pelvonor.chat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torvalia.huakui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huakui";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "5.1.54.0731";
}
