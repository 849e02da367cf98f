package com.torvizo.wkcast.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvizo.wkcast.intl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "overseas";
  public static final int VERSION_CODE = 409;
  public static final String VERSION_NAME = "3.5.2.409";

  public static final boolean IS_ENABLED = true;
}
