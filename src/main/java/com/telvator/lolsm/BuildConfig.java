package com.telvator.lolsm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvator.lltggoogfree";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlefree";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.0";
}
