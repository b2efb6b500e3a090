/*
 * Looks up string resources by name at runtime and returns their text, optionally formatted.
 */
package cn.mibetia.supersdk.util;

import android.content.Context;

/**
 * 按名称读取资源
 */
public class ResourceUtil {

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    public static String formatString(Context context, String name, Object... args) {
        // args fill the resource's format placeholders as String.format would.
        return context.getString(getStringId(context, name), args);
    }

    private static int getStringId(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
