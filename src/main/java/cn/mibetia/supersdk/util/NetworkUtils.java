/*
 * Names the active network type.
 */
package cn.mibetia.supersdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 当前网络类型, 如 WIFI、MOBILE; 无网络时为 NONE
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is only connecting counts as "NONE"; otherwise the name comes from
        // getTypeName, e.g. "WIFI".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
