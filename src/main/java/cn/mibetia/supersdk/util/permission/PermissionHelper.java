/*
 * Tells whether this process holds both the read and the write external-storage permissions,
 * asking the Context about its own pid and uid for each.
 */
package cn.mibetia.supersdk.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionHelper {

    /**
     * True when both external storage permissions are granted.
     */
    public static boolean hasStorageRWPermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(Context context, String permission) {
        // Any answer other than PERMISSION_GRANTED counts as not granted, and a failed read check
        // stops the write check from running.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
