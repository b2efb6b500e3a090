package cn.mibetia.supersdk.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "cn.mibetia.supersdk.core";
    public static final boolean DEBUG = false;
    public static final String CHANNEL_SDK_VERSION_NAME = "6.1.0.301";
    public static final String CHANNEL_SDK_VERSION_CODE = "610301";
    public static final String BUILD_TYPE = "release";
}
