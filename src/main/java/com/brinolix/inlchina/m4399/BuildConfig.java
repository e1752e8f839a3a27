package com.brinolix.inlchina.m4399;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brinolix.inlchina.m4399";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.15.2";
  public static final int VERSION_CODE = 342;
}
