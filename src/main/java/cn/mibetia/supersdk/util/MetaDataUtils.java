/*
 * Reads the application's meta-data bundle from the package manager on every call and converts
 * each value by its type.
 */
package cn.mibetia.supersdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest 中 application 的 meta-data. aapt stores a number as an Integer (or a
 * Float) and true or false as a Boolean.
 */
public class MetaDataUtils {

    private static final String TAG = Logger.makeLogTag("MetaDataUtils");

    public static String getString(Context context, String key) {
        Object value = get(context, key);
        // String.valueOf turns other types into text: Integer 8765 gives "8765", Boolean true
        // gives "true".
        return value == null ? null : String.valueOf(value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        Object value = get(context, key);
        // Any Number is accepted, so Float 1.5 gives 1. A string such as "60" is not a Number and
        // gives the default.
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        Object value = get(context, key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        Object value = get(context, key);
        // Only a real Boolean counts; the string "true" gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private static Object get(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // No meta-data block at all gives null, the same as a missing key.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; if it still fails, the error is logged and
            // the key is treated as missing.
            Logger.w(TAG, "get " + key + " error: ", e);
            return null;
        }
    }
}
