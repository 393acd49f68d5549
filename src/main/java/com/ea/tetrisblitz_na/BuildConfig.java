package com.ea.tetrisblitz_na;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ea.tetrisblitz_na";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "NA";
    public static final int VERSION_CODE = 700;
    public static final String VERSION_NAME = "7.0.0";
}
