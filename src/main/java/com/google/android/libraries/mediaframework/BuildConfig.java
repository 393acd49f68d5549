package com.google.android.libraries.mediaframework;

public final class BuildConfig {
  public static final String PACKAGE_NAME = "com.google.android.libraries.mediaframework";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final String VERSION_NAME = "1.0";
  public static final int VERSION_CODE = 1;
}
