/*
 * Process-wide singleton that shows a heartbeat's pop message in a plain dialog with a single OK
 * button, over the activity passed in.
 */
package cn.mibetia.supersdk.fcm;

import android.app.Activity;
import android.app.AlertDialog;

import cn.mibetia.supersdk.bean.HeartbeatResponse;

/**
 * 强制弹框: shows the heartbeat's pop message as a dialog over the game's main activity.
 */
public class PopupManager {

    private static final PopupManager instance = new PopupManager();

    public static PopupManager getInstance() {
        return instance;
    }

    public void show(Activity activity, HeartbeatResponse.PopMsg popMsg) {
        // A null activity, such as a main activity already collected, skips the dialog silently;
        // otherwise this must run on the UI thread, since show builds views.
        if (activity == null) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(popMsg.getMsg())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
