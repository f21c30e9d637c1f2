package com.lt.mergego.google;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lt.mergego.google";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lt";
  public static final int VERSION_CODE = 231291704;
  public static final String VERSION_NAME = "1.5.3";
}
