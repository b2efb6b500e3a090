/*
 * Process-wide holder shared between activity tracking and the anti-addiction flow. It keeps a
 * pending FCMInfo that AppContext hands on when the app returns to the foreground. It also keeps a
 * weak reference to the game's main activity, which MainActivity sets. The channel id is read from
 * the app's meta-data on each call.
 */
package cn.mibetia.supersdk.fcm;

import android.app.Activity;
import android.content.Context;

import cn.mibetia.supersdk.bean.FCMInfo;
import cn.mibetia.supersdk.util.MetaDataUtils;

import java.lang.ref.WeakReference;

/**
 * 防沉迷运行数据: the info kept while the app is in the background, and the game's main activity.
 */
public class FcmStore {

    private static final String KEY_CHANNEL_ID = "EWAN_SUPERSDK_CHANNEL_ID";
    private static final FcmStore instance = new FcmStore();

    /**
     * volatile, since it may be set on one thread and read on the main thread by AppContext's
     * lifecycle callback.
     */
    private volatile FCMInfo pendingInfo;
    /**
     * Starts as an empty reference, so getMainActivity returns null before any activity is set.
     */
    private WeakReference<Activity> mainActivity = new WeakReference<Activity>(null);

    public static FcmStore getInstance() {
        return instance;
    }

    public FCMInfo getPendingInfo() {
        return pendingInfo;
    }

    public void setPendingInfo(FCMInfo pendingInfo) {
        this.pendingInfo = pendingInfo;
    }

    public Activity getMainActivity() {
        return mainActivity.get();
    }

    public void setMainActivity(Activity activity) {
        mainActivity = new WeakReference<Activity>(activity);
    }

    /**
     * 渠道 id, from the app's meta-data
     */
    public String getChannelId(Context context) {
        // A numeric meta-data value comes back as text, e.g. Integer 100 gives "100"; a missing
        // key gives null.
        return MetaDataUtils.getString(context, KEY_CHANNEL_ID);
    }
}
