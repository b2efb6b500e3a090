/*
 * Thin wrapper over android.util.Log that prefixes tags with "SuperSDK." and reports the build's
 * debug flag.
 */
package cn.mibetia.supersdk.util;

import android.util.Log;

import cn.mibetia.supersdk.core.BuildConfig;

/**
 * SDK 日志
 */
public class Logger {

    private static final String PREFIX = "SuperSDK.";

    public static String makeLogTag(String name) {
        // e.g. "ApiClient" gives "SuperSDK.ApiClient".
        return PREFIX + name;
    }

    public static boolean isDebugEnabled() {
        return BuildConfig.DEBUG;
    }

    public static void d(String tag, String msg) {
        // Logs whatever isDebugEnabled returns; that flag is only reported, never checked here.
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
