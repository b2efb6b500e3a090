/*
 * Answers whether the app is in the foreground.
 */
package cn.mibetia.supersdk.util;

import android.content.Context;

import cn.mibetia.supersdk.fcm.AppContext;

public class AppUtil {

    /**
     * True while one of the app's activities is started.
     */
    public static boolean isOnForeground(Context context) {
        // Delegates to AppContext, so this is false until setContext has registered the callbacks
        // and an activity has started after that.
        return AppContext.isOnForeground();
    }
}
