package cn.mibetia.supersdk.config.storage;

import android.os.Environment;

/**
 * SDK 在外部存储上的目录
 */
public class StoragePaths {

    /**
     * ping 报告目录, beside the demo's supersdk/test folder
     */
    public static final String PING_LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/supersdk/ping";
}
