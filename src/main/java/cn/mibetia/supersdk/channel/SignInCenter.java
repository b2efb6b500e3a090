/*
 * Holds one AuthHuaweiId behind an eagerly created singleton. updateAuthHuaweiId replaces the
 * stored value, and getAuthHuaweiId returns the latest one, or null before any update.
 */
package cn.mibetia.supersdk.channel;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class SignInCenter {

    private static SignInCenter instance = new SignInCenter();
    public static SignInCenter get() {
        return instance;
    }

    private static AuthHuaweiId currentAuthHuaweiId;

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        currentAuthHuaweiId = authHuaweiId;
    }

    public AuthHuaweiId getAuthHuaweiId() {
        return currentAuthHuaweiId;
    }

}
