package com.telvator.bfglib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvator.bfglib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "notoast";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "6.0.4.0";
}
