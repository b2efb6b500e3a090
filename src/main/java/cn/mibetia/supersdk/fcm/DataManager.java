/*
 * Caches one GlobalData and one UserData in a lazily created singleton. Every public accessor
 * calls load first. load reads all keys from the "supersdk_data" preferences only when the
 * application context differs from the one it last read. After that, callers change the returned
 * objects directly and call save to write every field back. Changes not saved are lost when the
 * process ends.
 */
package cn.mibetia.supersdk.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.mibetia.supersdk.bean.GlobalData;
import cn.mibetia.supersdk.bean.UserData;

/**
 * Holds GlobalData and UserData, read from and saved to the app's SharedPreferences.
 */
public class DataManager {

    private static final String PREFS_NAME = "supersdk_data";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_PACKET_ID = "packetId";
    private static final String KEY_FCM_MODE = "fcmMode";
    private static final String KEY_FCM_ENABLED = "fcmEnabled";
    private static final String KEY_HEARTBEAT_INTERVAL = "heartbeatInterval";
    private static final String KEY_FCM_STATE_STATUS = "fcmStateStatus";
    private static final String KEY_OPEN_ID = "openId";
    private static final String KEY_FCM_LIMITED = "fcmLimited";
    private static final String KEY_AUTH = "auth";
    private static final String KEY_FCM_STATUS = "fcmStatus";

    /**
     * Created and read under getInstance's class lock.
     */
    private static DataManager instance;

    /**
     * The application whose preferences the data was read from.
     */
    private Context loadedFrom;
    private GlobalData globalData;
    private UserData userData;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public synchronized GlobalData getGlobalData(Context context) {
        load(context);
        return globalData;
    }

    /**
     * The init data is the GlobalData itself, so the interval set through getGlobalData is the one
     * read here.
     */
    public GlobalData getInitData(Context context) {
        // Returns the very same object as getGlobalData, not a copy.
        return getGlobalData(context);
    }

    public synchronized UserData getUserData(Context context) {
        load(context);
        return userData;
    }

    public String getOpenId(Context context) {
        // getUserData holds the lock only while loading; reading openId afterwards is outside it.
        return getUserData(context).getOpenId();
    }

    public boolean isLoggedIn(Context context) {
        // True only for a non-empty openId; null and "" both count as logged out.
        return !TextUtils.isEmpty(getOpenId(context));
    }

    public synchronized void save(Context context) {
        // Loading first means a save before any get still has objects to write, read from
        // preferences if needed.
        load(context);
        preferences(context).edit()
                .putString(KEY_APP_ID, globalData.getAppId())
                .putString(KEY_PACKET_ID, globalData.getPacketId())
                .putInt(KEY_FCM_MODE, globalData.getFcmMode())
                .putBoolean(KEY_FCM_ENABLED, globalData.isFcmEnabled())
                .putLong(KEY_HEARTBEAT_INTERVAL, globalData.getHeartbeatInterval())
                .putInt(KEY_FCM_STATE_STATUS, globalData.getFcmState().getStatus())
                .putString(KEY_OPEN_ID, userData.getOpenId())
                .putBoolean(KEY_FCM_LIMITED, userData.isFcmLimited())
                .putBoolean(KEY_AUTH, userData.isAuth())
                .putInt(KEY_FCM_STATUS, userData.getFcmStatus())
                .apply();
    }

    private void load(Context context) {
        // load runs only inside synchronized methods, so this check and the reads below happen as
        // one step.
        if (context.getApplicationContext() == loadedFrom) {
            return;
        }

        loadedFrom = context.getApplicationContext();
        SharedPreferences prefs = preferences(context);
        globalData = new GlobalData();
        globalData.setAppId(prefs.getString(KEY_APP_ID, null));
        globalData.setPacketId(prefs.getString(KEY_PACKET_ID, null));
        globalData.setFcmMode(prefs.getInt(KEY_FCM_MODE, 0));
        globalData.setFcmEnabled(prefs.getBoolean(KEY_FCM_ENABLED, false));
        // The fallback is a fresh GlobalData's 60, so an interval never saved stays 60.
        globalData.getHeartbeatConfig().setInterval(prefs.getLong(KEY_HEARTBEAT_INTERVAL,
                globalData.getHeartbeatInterval()));
        globalData.getFcmState().setStatus(prefs.getInt(KEY_FCM_STATE_STATUS, 0));
        userData = new UserData();
        userData.setOpenId(prefs.getString(KEY_OPEN_ID, null));
        userData.setFcmLimited(prefs.getBoolean(KEY_FCM_LIMITED, false));
        userData.setAuth(prefs.getBoolean(KEY_AUTH, false));
        userData.setFcmStatus(prefs.getInt(KEY_FCM_STATUS, 0));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
