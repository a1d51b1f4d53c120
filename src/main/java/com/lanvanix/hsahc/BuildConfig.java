package com.lanvanix.hsahc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvanix.hsahc.aligames";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jiuyou";
  public static final int VERSION_CODE = 2120000044;
  public static final String VERSION_NAME = "2.6.5";
}
