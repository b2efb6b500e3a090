/*
 * Holds the SDK's settings, read once through MetaDataUtils under fixed keys. The first
 * getInstance call builds the single shared object, fills every field and logs it; every later
 * call returns that same object. Fields are set only inside getInstance and exposed through
 * getters with no setters, so the values stay fixed while the class is loaded. toString renders
 * all fields as JSON-shaped text for that log line.
 */
package cn.mibetia.supersdk.fcm;

import android.content.Context;
import android.util.Log;

import cn.mibetia.supersdk.util.Logger;
import cn.mibetia.supersdk.util.MetaDataUtils;

/**
 * 移动游戏SDK配置信息类
 */
public class SDKConfigs {

    private static final String TAG = Logger.makeLogTag("SDKConfigs");
    /**
     * Assigned once inside the synchronized getInstance(Context) and never replaced, so all
     * callers share one object.
     */
    private static SDKConfigs instance = null;

    /**
     * orientation, mainActivityName and splashUid are read with MetaDataUtils.getString and no
     * default argument; every numeric and boolean field has a default given beside its key in
     * getInstance.
     */
    private String orientation;

    private String mainActivityName;

    private String splashUid;

    /**
     * Defaults to 0 when its key is absent, as do initDelayDuration and
     * permissionRequestLimitHours.
     */
    private long splashDuration;

    private long initDelayDuration;

    /**
     * 默认闪屏页时长
     */
    private long superSplashDuration;

    /**
     * 视频闪屏延迟
     */
    private long videoSplashDelay;

    /**
     * Defaults to 3000 when its key is absent; superSplashDuration defaults to 1500 and
     * videoSplashDelay to 500.
     */
    private long fcmAuthDelay;

    /**
     * 获取设置界面在设定时间内不再提起权限申请
     */
    private long permissionRequestLimitHours;

    /**
     * 浮窗硬件加速
     */
    private boolean enableFloatHWAcceleration;

    /**
     * 是否显示初始化加载提示
     */
    private boolean showInitLoading;

    /**
     * 是否显示初始化失败弹窗
     */
    private boolean showInitFailDialog;

    /**
     * 退出游戏时是否清理本地数据
     */
    private boolean clearWhenExit;

    /**
     * 是否显示SDK聚合闪屏
     */
    private boolean showSuperSplash;
    /**
     * Defaults to true when its key is absent.
     */
    private boolean showChannelSplash;
    /**
     * Defaults to false when its key is absent.
     */
    private boolean showDelaySplash;

    /**
     * 切换账号后是否自动退出游戏
     */
    private boolean exitAfterSwitchAccount;

    /**
     * 是否使用缓存
     */
    private boolean saveCache;

    /**
     * 是否允许重复订单
     */
    private boolean allowDuplicatedOrder;

    /**
     * 是否需要请求读写权限
     */
    private boolean requestRWPermission;

    /**
     * 是否需要请求读取手机状态权限
     */
    private boolean requestReadPhoneState;

    /**
     * 是否开启隐私政策检查
     */
    private boolean enablePrivacyTip;

    /**
     * 是否SDK内实现隐私政策提示
     */
    private boolean enableNativePrivacyControl;

    /**
     * 是否支持更新弹窗
     */
    private boolean enableUpdateDialog;

    /**
     * 授权完成后是否停止支付
     */
    private boolean stopPayWhenAuthFinish;

    /**
     * 是否开启提供方隐私政策验证
     */
    private boolean enableProviderPrivacyCheck;

    /**
     * Defaults to false; declared last but written in toString between requestReadPhoneState and
     * clearWhenExit.
     */
    private boolean showPermissionTip;

    /**
     * Private, so the only instance is the one built in getInstance.
     */
    private SDKConfigs() {
    }

    public String getOrientation() {
        return orientation;
    }

    public String getMainActivityName() {
        return mainActivityName;
    }

    public String getSplashUid() {
        return splashUid;
    }

    public long getSplashDuration() {
        return splashDuration;
    }

    public long getInitDelayDuration() {
        return initDelayDuration;
    }

    public long getSuperSplashDuration() {
        return superSplashDuration;
    }

    public long getVideoSplashDelay() {
        return videoSplashDelay;
    }

    public long getFcmAuthDelay() {
        return fcmAuthDelay;
    }

    public boolean isEnableFloatHWAcceleration() {
        return enableFloatHWAcceleration;
    }

    public boolean isShowInitLoading() {
        return showInitLoading;
    }

    public boolean isShowInitFailDialog() {
        return showInitFailDialog;
    }

    public boolean isAllowDuplicatedOrder() {
        return allowDuplicatedOrder;
    }

    public boolean isRequestRWPermission() {
        return requestRWPermission;
    }

    public boolean isRequestReadPhoneState() {
        return requestReadPhoneState;
    }

    public boolean isShowPermissionTip() {
        return showPermissionTip;
    }

    public boolean isClearWhenExit() {
        return clearWhenExit;
    }

    public boolean isShowSuperSplash() {
        return showSuperSplash;
    }

    public boolean isShowChannelSplash() {
        return showChannelSplash;
    }

    public boolean isShowDelaySplash() {
        return showDelaySplash;
    }

    public boolean isExitAfterSwitchAccount() {
        return exitAfterSwitchAccount;
    }

    public boolean isSaveCache() {
        return saveCache;
    }

    public boolean isEnablePrivacyTip() {
        return enablePrivacyTip;
    }

    public boolean isEnableNativePrivacyControl() {
        return enableNativePrivacyControl;
    }

    public boolean isEnableUpdateDialog() {
        return enableUpdateDialog;
    }

    public boolean isStopPayWhenAuthFinish() {
        return stopPayWhenAuthFinish;
    }

    public boolean isEnableProviderPrivacyCheck() {
        return enableProviderPrivacyCheck;
    }

    public long getPermissionRequestLimitHours() {
        return permissionRequestLimitHours;
    }

    /**
     * Builds the text by hand in a fixed order. Strings are wrapped in quotes without escaping, so
     * a null orientation prints as "orientation":"null" and a quote inside a value is copied as
     * is. Numbers and booleans are written bare. The key splashUID differs in case from the field
     * splashUid.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        builder.append("\"orientation\":\"").append(orientation).append('"');
        builder.append(",\"mainActivityName\":\"").append(mainActivityName).append('"');
        builder.append(",\"splashUID\":\"").append(splashUid).append('"');
        builder.append(",\"splashDuration\":").append(splashDuration);
        builder.append(",\"initDelayDuration\":").append(initDelayDuration);
        builder.append(",\"superSplashDuration\":").append(superSplashDuration);
        builder.append(",\"videoSplashDelay\":").append(videoSplashDelay);
        builder.append(",\"fcmAuthDelay\":").append(fcmAuthDelay);
        builder.append(",\"permissionRequestLimitHours\":").append(permissionRequestLimitHours);
        builder.append(",\"enableFloatHWAcceleration\":").append(enableFloatHWAcceleration);
        builder.append(",\"showInitLoading\":").append(showInitLoading);
        builder.append(",\"showInitFailDialog\":").append(showInitFailDialog);
        builder.append(",\"allowDuplicatedOrder\":").append(allowDuplicatedOrder);
        builder.append(",\"requestRWPermission\":").append(requestRWPermission);
        builder.append(",\"requestReadPhoneState\":").append(requestReadPhoneState);
        builder.append(",\"showPermissionTip\":").append(showPermissionTip);
        builder.append(",\"clearWhenExit\":").append(clearWhenExit);
        builder.append(",\"showSuperSplash\":").append(showSuperSplash);
        builder.append(",\"showChannelSplash\":").append(showChannelSplash);
        builder.append(",\"showDelaySplash\":").append(showDelaySplash);
        builder.append(",\"exitAfterSwitchAccount\":").append(exitAfterSwitchAccount);
        builder.append(",\"saveCache\":").append(saveCache);
        builder.append(",\"enablePrivacyTip\":").append(enablePrivacyTip);
        builder.append(",\"enableNativePrivacyControl\":").append(enableNativePrivacyControl);
        builder.append(",\"enableUpdateDialog\":").append(enableUpdateDialog);
        builder.append(",\"stopPayWhenAuthFinish\":").append(stopPayWhenAuthFinish);
        builder.append(",\"enableProviderPrivacyCheck\":").append(enableProviderPrivacyCheck);

        builder.append('}');
        return builder.toString();
    }

    /**
     * Uses the context held by AppContext.
     */
    public static SDKConfigs getInstance() {
        // The context matters only for the call that builds the instance; once it exists, this and
        // every other overload return it without reading the context.
        return getInstance(AppContext.getContext());
    }

    /**
     * Meta-data is read only while instance is still null. Later calls return the stored values
     * and ignore the context they are given. The method holds the class lock, so no caller gets
     * the instance before its values are read.
     */
    public static synchronized SDKConfigs getInstance(Context context) {
        if (instance == null) {
            instance = new SDKConfigs();

            // A null argument falls back to AppContext, so both overloads read from the same
            // source when no context is supplied.
            if (context == null) {
                context = AppContext.getContext();
            }
            // Each field is tied to one fixed key here; renaming a key changes which configuration
            // entry controls the field, and the getters keep returning whatever was read on this
            // first call.
            instance.orientation = MetaDataUtils.getString(context, "EWAN_SUPERSDK_SCREENORIENTATION");
            instance.mainActivityName = MetaDataUtils.getString(context, "EWAN_MAIN_ACTIVITY_NAME");
            instance.splashUid = MetaDataUtils.getString(context, "EWAN_SUPERSDK_WELCOME_UID");
            instance.splashDuration = MetaDataUtils.getLong(context, "EWAN_SUPERSDK_WELCOME_TIMES", 0L);
            instance.initDelayDuration = MetaDataUtils.getLong(context, "EWAN_SUPERSDK_INIT_DELAY", 0L);
            instance.superSplashDuration = MetaDataUtils.getLong(context, "EWAN_SUPERSDK_SUPER_SPLASH_DURATION", 1500L);
            instance.videoSplashDelay = MetaDataUtils.getLong(context, "EWAN_SUPERSDK_SPLASH_VIDEO_DELAY", 500L);
            instance.fcmAuthDelay = MetaDataUtils.getLong(context, "EWAN_SUPERSDK_FCM_AUTH_DELAY", 3000L);
            instance.permissionRequestLimitHours = MetaDataUtils.getLong(context, "EWAN_SUPERSDK_PERMISSION_REQUEST_LIMIT_HOURS", 0L);
            // Read as an int and compared with 1: with the default 1 an absent key enables
            // acceleration, and any other stored number, such as 0 or 2, disables it.
            instance.enableFloatHWAcceleration = MetaDataUtils.getInt(context, "FLOAT_HW_STATUS", 1) == 1;
            // Of the flags read from here on, eight default to true: showInitFailDialog,
            // requestRWPermission, requestReadPhoneState, clearWhenExit, allowDuplicatedOrder,
            // showSuperSplash, showChannelSplash and saveCache. The rest default to false.
            instance.showInitLoading = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_SHOW_INIT_LOADING", false);
            instance.showInitFailDialog = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_SHOW_INIT_FAIL", true);
            instance.requestRWPermission = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_REQUEST_RW_PERMISSION", true);
            instance.requestReadPhoneState = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_REQUEST_READ_PHONE_STATE", true);
            instance.showPermissionTip = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_SHOW_PERMISSION_TIP", false);
            instance.clearWhenExit = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_CLEAR_WHEN_EXIT", true);
            instance.allowDuplicatedOrder = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_ALLOW_DUPLICATED_ORDER", true);
            instance.showSuperSplash = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_SHOW_SUPER_SPLASH", true);
            instance.showChannelSplash = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_SHOW_CHANNEL_SPLASH", true);
            instance.showDelaySplash = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_SHOW_DELAY_SPLASH", false);
            instance.exitAfterSwitchAccount = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_EXIT_AFTER_SWITCH_ACCOUNT", false);
            instance.saveCache = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_SAVE_CACHE", true);
            // The field enablePrivacyTip is read from the key ending in PRIVACY_CHECK, so the
            // field and key names differ.
            instance.enablePrivacyTip = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_ENABLE_PRIVACY_CHECK", false);
            instance.enableNativePrivacyControl = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_ENABLE_NATIVE_PRIVACY_CONTROL", false);
            instance.enableUpdateDialog = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_ENABLE_UPDATE_DIALOG", false);
            instance.stopPayWhenAuthFinish = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_STOP_PAY_WHEN_AUTH_FINISH", false);
            instance.enableProviderPrivacyCheck = MetaDataUtils.getBoolean(context, "EWAN_SUPERSDK_ENABLE_PROVIDER_PRIVACY_CHECK", false);

            // Logs through android.util.Log with the toString text, once, when the instance is
            // first built; later calls log nothing.
            Log.d(TAG, "SDKConfigs: " + instance);
        }

        return instance;
    }
}
