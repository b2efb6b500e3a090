/*
 * Reads the device's carrier name and Android ID from system services.
 */
package cn.mibetia.supersdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * 运营商名称
     */
    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, the result is an empty string.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /**
     * 设备 id (ANDROID_ID)
     */
    public static String getDeviceId(Context context) {
        // Read straight from secure settings on every call; nothing is cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
