/*
 * Runs the anti-addiction checks: a heartbeat loop that polls the server on its own thread, the
 * login and payment checks, and the countdown timers and alerts that follow from the server's
 * replies. start() hands this object to a new Thread that runs run(), and stop() sets stopped and
 * drops the thread reference. The loop and its callbacks compare the current thread with
 * heartbeatThread, so a loop that has been replaced winds down. Each reply may update and save the
 * stored interval and mode, then branches on its status: 0 clears state, 1 arms the pop-up and
 * exit countdowns, 2 shows the blocking alert, and 3 (payment only) holds the payment until
 * verification. Alerts go through showFcmAlert, which opens AntiAddictionActivity in the
 * foreground or parks the info in FcmStore in the background. The antiAddictionShowing and
 * loginRequesting flags make the heartbeat stand down while the login screen or login request is
 * active, and the two verified callbacks resume the flows.
 */
package cn.mibetia.supersdk.fcm;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import cn.mibetia.supersdk.api.ApiClient;
import cn.mibetia.supersdk.activity.AntiAddictionActivity;
import cn.mibetia.supersdk.bean.FCMInfo;
import cn.mibetia.supersdk.bean.GlobalData;
import cn.mibetia.supersdk.bean.UserData;
import cn.mibetia.supersdk.channel.open.VerifyResult;
import cn.mibetia.supersdk.open.Callback2;
import cn.mibetia.supersdk.open.ExError;
import cn.mibetia.supersdk.util.AppUtil;
import cn.mibetia.supersdk.util.Logger;
import cn.mibetia.supersdk.util.ResourceUtil;
import cn.mibetia.supersdk.util.Scheduler;
import cn.mibetia.supersdk.bean.HeartbeatResponse;
import cn.mibetia.supersdk.api.ApiCallback;

/**
 * The class is its own Runnable: every heartbeat thread runs this same run() and shares the fields
 * below with the UI thread and the request callbacks.
 */
public class FCMManager implements Runnable {
    private static final String TAG = Logger.makeLogTag("FCMManager");
    /**
     * Created lazily by getInstance(); every flow goes through this one object, so its flags, held
     * payment and timers are process-wide.
     */
    private static FCMManager instance;

    /**
     * The thread that currently owns the heartbeat. start() replaces it and stop() nulls it for a
     * live thread, and run() and its callbacks go on only while Thread.currentThread() matches it.
     */
    private volatile Thread heartbeatThread;
    /**
     * Set by stop() and cleared by start(). It is volatile because the heartbeat thread reads it
     * while other threads write it.
     */
    private volatile boolean stopped;
    /**
     * True while an anti-addiction screen opened outside the payment flow is up. showFcmAlert sets
     * it, onGameLimitedVerified clears it, and while it is set the heartbeat stops itself instead
     * of polling.
     */
    private boolean antiAddictionShowing;
    /**
     * Set by checkLogin before its request and cleared at the start of both of its callbacks.
     * Heartbeat replies that arrive in that window are dropped and the loop is stopped.
     */
    private boolean loginRequesting;

    /**
     * Price of a payment the server held with status 3; onPayLimitedVerified resends it through
     * checkPay after verification.
     */
    private float payAmount;
    /**
     * The caller's payment callback, kept across the verification screen. It is set to null once
     * answered, so onPayLimitedVerified finds null when no payment is waiting.
     */
    private Callback2<Void> payCallback;
    /**
     * Built on the UI thread by startExitCountdown. Each new countdown cancels the previous one,
     * so at most one exit timer is pending.
     */
    private CountDownTimer exitTimer;
    /**
     * Same arrangement as exitTimer, for the forced pop-up message armed by startPopMsgCountdown.
     */
    private CountDownTimer popMsgTimer;

    private FCMManager() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check, made under the class lock, keeps two racing first callers from each building
     * one.
     */
    public static FCMManager getInstance() {
        if (instance == null) {
            synchronized (FCMManager.class) {
                if (instance == null) {
                    instance = new FCMManager();
                }
            }
        }

        return instance;
    }

    /**
     * Restricted only when the stored user data is marked limited and the user is not
     * authenticated. For example, limited with auth gives false, and limited without auth gives
     * true.
     */
    public static boolean isRestrictedUser() {
        UserData userData = DataManager.getInstance().getUserData(AppContext.getContext());
        return userData.isFcmLimited() && !userData.isAuth();
    }

    private boolean isAntiAddictionEnabled() {
        return DataManager.getInstance().getInitData(AppContext.getContext())
                .isFcmEnabled();
    }

    /**
     * Read from the init data on every call. It feeds both Scheduler.sleep between polls and the
     * comparison against the exit countdown.
     */
    private long getHeartbeatInterval() {
        return DataManager.getInstance().getInitData(AppContext.getContext())
                .getHeartbeatInterval();
    }

    /**
     * 开始检测心跳
     */
    public void start() {
        Logger.d(TAG, "start");
        // Cleared before the check below, so a kept thread and a new thread both find the loop
        // condition open.
        stopped = false;

        // A live, uninterrupted thread means a loop is already running, so the call only resets
        // the flag. A dead or interrupted thread is replaced, and if the old one is still running
        // it no longer matches heartbeatThread and ends after its current pass.
        if (heartbeatThread != null && heartbeatThread.isAlive() &&
                !heartbeatThread.isInterrupted()) {
            Logger.d(TAG, "start: 正在检测心跳, 无需重复");
            return;
        }

        heartbeatThread = new Thread(this);
        heartbeatThread.start();
    }

    /**
     * 停止检测心跳
     */
    public void stop() {
        Logger.d(TAG, "stop");
        // The loop and the callbacks end by reading this flag, or by finding their thread no longer
        // held below. The interrupt below is only an extra signal.
        stopped = true;

        // Only a live thread is interrupted and dropped. For a finished thread the reference
        // stays, and start() later replaces it because isAlive() is false.
        if (heartbeatThread != null && heartbeatThread.isAlive()) {
            try {
                heartbeatThread.interrupt();
            } catch (Exception e) {
                Logger.w(TAG, "stop error: ", e);
            }

            heartbeatThread = null;
        }
    }

    public boolean isAntiAddictionShowing() {
        return antiAddictionShowing;
    }

    public void setAntiAddictionShowing(boolean antiAddictionShowing) {
        this.antiAddictionShowing = antiAddictionShowing;
    }

    public boolean isLoginRequesting() {
        return loginRequesting;
    }

    public void setLoginRequesting(boolean loginRequesting) {
        this.loginRequesting = loginRequesting;
    }

    @Override
    public void run() {
        // Nothing in this loop waits between requests. The only pause is the Scheduler.sleep
        // inside the callbacks, so the loop repeats only after a callback has either slept for the
        // interval or called stop(). A loop whose thread stop() or start() has replaced ends here,
        // even when start() has since cleared the flag for its successor.
        do {
            Logger.d(TAG, "checkFCMHeartbeat...");
            // 未登录
            if (!isLoggedIn()) {
                Logger.w(TAG, "checkFCMHeartbeat...未登录...");
                FcmStore.getInstance().setPendingInfo(null);

                // 停止心跳
                stop();
                break;
            }

            // 登录防沉迷界面正在展示中, 不进行接口访问
            if (isAntiAddictionShowing()) {
                Logger.w(TAG, "checkFCMHeartbeat: 登录防沉迷界面正在展示中, 无需重复");
                // 停止心跳
                stop();
                return;
            }

            ApiClient.checkFcmHeartbeat(AppContext.getContext(), new ApiCallback<HeartbeatResponse>() {
                @Override
                public void onSuccess(HeartbeatResponse data) {
                    Logger.d(TAG, "checkFCMHeartbeat onSuccess: data: " + data);

                    // 停止了
                    if (stopped || Thread.currentThread() != heartbeatThread) {
                        Logger.w(TAG, "checkFCMHeartbeat onSuccess: 已取消");
                        return;
                    }

                    // 未登录
                    if (!isLoggedIn()) {
                        Logger.w(TAG, "checkFCMHeartbeat onSuccess: 未登录, 不处理");
                        FcmStore.getInstance().setPendingInfo(null);

                        // 停止心跳
                        stop();
                        return;
                    }

                    // 登录防沉迷界面正在展示中, 不进行接口访问
                    if (isAntiAddictionShowing()) {
                        Logger.w(TAG, "checkFCMHeartbeat onSuccess: " +
                                "登录防沉迷界面正在展示中, 无需重复");
                        // 停止心跳
                        stop();
                        return;
                    }

                    // 请求登录防沉迷接口期间的心跳不处理
                    if (isLoginRequesting()) {
                        Logger.w(TAG, "checkFCMHeartbeat onSuccess: " +
                                "正在请求登录防沉迷, 无需重复");
                        // 停止心跳
                        stop();
                        return;
                    }

                    GlobalData globalData = DataManager.getInstance()
                            .getGlobalData(AppContext.getContext());
                    boolean needUpdate = false;
                    // Server values overwrite the stored interval and mode only when they are
                    // present. An interval of 0 or less, or a mode of 0, leaves the stored value
                    // alone, and nothing is saved when neither changed.
                    if (data.getHeartbeatInterval() > 0L) {
                        globalData.getHeartbeatConfig()
                                .setInterval(data.getHeartbeatInterval());
                        needUpdate = true;
                    }

                    if (data.getFcmMode() != 0) {
                        globalData.setFcmMode(data.getFcmMode());
                        needUpdate = true;
                    }

                    // 更新保存
                    if (needUpdate) {
                        DataManager.getInstance()
                                .save(AppContext.getContext());
                    }

                    // The status decides whether the loop continues. Statuses 0 and 2 stop it,
                    // status 1 may stop it, and any other value sleeps for the interval before the
                    // next poll.
                    switch (data.getStatus()) {
                        case 0: {
                            FcmStore.getInstance().setPendingInfo(null);

                            // 停止心跳
                            stop();
                            break;
                        }
                        // Status 1 keeps the session running but arms the pop-up and exit timers
                        // from this reply. Each timer replaces any earlier one of its kind.
                        case 1: {
                            // 清空防沉迷数据
                            FcmStore.getInstance().setPendingInfo(null);

                            startPopMsgCountdown(data);
                            startExitCountdown(data);

                            // With an exit countdown of 30 and an interval of 60, 30 <= 60, so the
                            // exit alert fires before the next poll and polling stops. A countdown
                            // of -1 (no countdown) or 120 sleeps and polls again. A countdown of 0
                            // or less always stops.
                            if (data.getExitCountdown() != -1 && (data.getExitCountdown() <= 0 ||
                                    data.getExitCountdown() <= getHeartbeatInterval())) {
                                Logger.w(TAG, "checkFCMHeartbeat " +
                                        "倒计时 <= 心跳间隔, 停止心跳");
                                // 停止心跳
                                stop();
                            } else {
                                Logger.w(TAG, "checkFCMHeartbeat " +
                                        "无倒计时 或 倒计时 > 心跳间隔, 继续心跳 ");
                                // 继续心跳
                                Scheduler.sleep(getHeartbeatInterval());
                            }

                            break;
                        }
                        // Status 2 shows the blocking alert from the server's title and message.
                        // The background flag reflects whether the app is in the foreground right
                        // now.
                        case 2: { // 展示防沉迷提示
                            FCMInfo info = new FCMInfo();
                            info.setOpenId(DataManager.getInstance()
                                    .getOpenId(AppContext.getContext()));
                            info.setTitle(data.getTitle());
                            info.setMsg(data.getMsg());
                            info.setStatus(data.getStatus());
                            info.setTourist(data.isTourist());
                            info.setInBackground(!AppUtil.isOnForeground(AppContext.getContext()));
                            info.setErrorAlert(false);
                            showFcmAlert(info, false, false);

                            // 停止心跳
                            stop();
                            break;
                        }
                        // Any other status, including values not handled above, waits one interval
                        // and polls again.
                        default: {
                            // 继续心跳
                            Scheduler.sleep(getHeartbeatInterval());
                            break;
                        }
                    }
                }

                @Override
                public void onError(ExError error) {
                    Logger.w(TAG, "checkFCMHeartbeat onError: " + error);
                    // 停了
                    if (stopped || Thread.currentThread() != heartbeatThread) {
                        Logger.w(TAG, "checkFCMHeartbeat onError: 已取消");
                        return;
                    }

                    // In mode 1 a failed poll is tolerated and polling resumes after the interval.
                    // In any other mode the user sees an error alert built from the super_error
                    // and super_check_fcm_error strings, with the server's message filled in, and
                    // polling ends.
                    if (DataManager.getInstance()
                            .getGlobalData(AppContext.getContext())
                            .getFcmMode() == 1) {
                        // 继续心跳
                        Scheduler.sleep(getHeartbeatInterval());
                    } else {
                        // 展示错误提示并停止心跳
                        FCMInfo info = new FCMInfo();
                        info.setOpenId(DataManager.getInstance()
                                .getOpenId(AppContext.getContext()));
                        info.setTitle(ResourceUtil.getString(AppContext.getContext(),
                                "super_error"));
                        info.setMsg(ResourceUtil.formatString(AppContext.getContext(),
                                "super_check_fcm_error", error.getMsg()));
                        // Status 2 sends the error through the same blocking-alert path as a
                        // server status 2, with errorAlert set so the activity receives it as an
                        // error.
                        info.setStatus(2);
                        info.setTourist(false);
                        info.setErrorAlert(true);
                        info.setInBackground(false);
                        showFcmAlert(info, false, false);
                        stop();
                    }
                }
            });
        } while (!stopped && Thread.currentThread() == heartbeatThread);

        Logger.w(TAG, "FCMManager: stopped");
    }

    /**
     * 显示强制弹框信息
     */
    private void startPopMsgCountdown(HeartbeatResponse data) {
        // Shared by the heartbeat and login replies. It does nothing when the reply carries no
        // pop-up text, which leaves any earlier pop-up timer running.
        Logger.d(TAG, "checkPopMsgCountdown: data: " + data);
        // 没有弹窗信息
        if (data == null || data.getPopMsg() == null ||
                TextUtils.isEmpty(data.getPopMsg().getMsg())) {
            return;
        }

        // CountDownTimer delivers its ticks on the thread that created it, so the timer is built
        // and started on the UI thread. This also keeps every write to popMsgTimer on one thread.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popMsgTimer != null) {
                    try {
                        popMsgTimer.cancel();
                    } catch (Exception ignore) {
                    }
                    popMsgTimer = null;
                }

                // The countdown is in seconds. For example, 5 gives 5000 ms with a tick every 1000
                // ms, and a negative value is clamped to 0, so onFinish runs almost at once.
                popMsgTimer = new CountDownTimer(Math.max(
                        data.getPopMsgCountdown(), 0) * 1000L, 1000L) {
                    @Override
                    public void onTick(long remain) {
                        if (Logger.isDebugEnabled()) {
                            Logger.d(TAG, "checkPopMsgCountdown " +
                                    "remain: " + remain / 1000);
                        }
                    }

                    @Override
                    public void onFinish() {
                        Logger.w(TAG, "checkPopMsgCountdown: times up");
                        // 未登录
                        if (!isLoggedIn()) {
                            return;
                        }

                        // 展示弹框
                        PopupManager.getInstance().show(FcmStore.getInstance().getMainActivity(), data.getPopMsg());
                    }
                };
                popMsgTimer.start();
            }
        });
    }

    /**
     * 自动退出弹窗重新登陆
     */
    private void startExitCountdown(HeartbeatResponse data) {
        Logger.d(TAG, "checkExitCountdown: data: " + data);
        // -1 means no countdown was asked for. Any other value, including 0 or a negative number,
        // arms the timer, clamped to 0.
        if (data == null || data.getExitCountdown() == -1) {
            // remain -1: 不 要求倒计时; 其他值为正在倒计时
            return;
        }

        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exitTimer != null) {
                    try {
                        exitTimer.cancel();
                    } catch (Exception ignore) {
                    }
                    exitTimer = null;
                }

                // For example, an exit countdown of 90 gives a 90000 ms timer ticking every
                // second.
                exitTimer = new CountDownTimer(Math.max(
                        data.getExitCountdown(), 0) * 1000L, 1000L) {
                    @Override
                    public void onTick(long remain) {
                        if (Logger.isDebugEnabled()) {
                            Logger.w(TAG, "checkExitCountdown remain: " + remain / 1000);
                        }
                    }

                    @Override
                    public void onFinish() {
                        Logger.w(TAG, "checkExitCountdown: times up");
                        // 未登录
                        if (!isLoggedIn()) {
                            return;
                        }

                        // 弹出登陆防沉迷
                        FCMInfo info = new FCMInfo();
                        // At expiry the exit message is shown as a status 2 alert, the same
                        // blocking path as a server status 2, with the background flag taken at
                        // that moment rather than when the reply arrived.
                        info.setOpenId(DataManager.getInstance()
                                .getOpenId(AppContext.getContext()));
                        info.setTitle(data.getTitle());
                        info.setMsg(data.getExitMsg());
                        info.setStatus(2);
                        info.setTourist(data.isTourist());
                        info.setInBackground(!AppUtil.isOnForeground(AppContext.getContext()));
                        info.setErrorAlert(false);
                        showFcmAlert(info, false, false);
                    }
                };
                exitTimer.start();
            }
        });
    }

    /**
     * Cancels and forgets both timers, so neither the pop-up nor the exit alert fires until a
     * later reply arms them again.
     */
    public void cancelCountdowns() {
        if (popMsgTimer != null) {
            try {
                popMsgTimer.cancel();
            } catch (Exception ignore) {
            }
            popMsgTimer = null;
        }

        if (exitTimer != null) {
            try {
                exitTimer.cancel();
            } catch (Exception ignore) {
            }
            exitTimer = null;
        }
    }

    private boolean isLoggedIn() {
        return DataManager.getInstance()
                .isLoggedIn(AppContext.getContext());
    }

    /**
     * Asks the server for the login decision. It needs the switch on and a logged-in user, and
     * otherwise it leaves the heartbeat untouched.
     */
    void checkLogin(Context context) {
        Logger.d(TAG, "checkLogin: ctx: " + context);
        // 防沉迷开关未打开或未登录, 不处理
        if (!isAntiAddictionEnabled() || !isLoggedIn()) {
            return;
        }

        // 暂停心跳
        stop();

        // 更新登录防沉迷请求状态
        setLoginRequesting(true);

        // 传入 1: 登录 ; 金额不传
        ApiClient.checkFcm(context, 1, 0f, new ApiCallback<HeartbeatResponse>() {
            @Override
            public void onSuccess(HeartbeatResponse data) {
                Logger.d(TAG, "checkLogin onSuccess: data: " + data);

                // Cleared first, so heartbeat replies received after this point are handled
                // normally again.
                setLoginRequesting(false);

                // 未登录
                if (!isLoggedIn()) {
                    Logger.w(TAG, "checkLogin onSuccess: 未登录, 不处理");
                    FcmStore.getInstance().setPendingInfo(null);

                    // 停止心跳
                    stop();
                    return;
                }

                GlobalData globalData = DataManager.getInstance()
                        .getGlobalData(AppContext.getContext());
                // Unlike the heartbeat reply, this reply is always saved, and its status is
                // recorded in the stored FCM state.
                if (data.getHeartbeatInterval() > 0L) {
                    globalData.getHeartbeatConfig()
                            .setInterval(data.getHeartbeatInterval());
                }

                if (data.getFcmMode() != 0) {
                    globalData.setFcmMode(data.getFcmMode());
                }

                // 更新记录
                globalData.getFcmState()
                        .setStatus(data.getStatus());

                // 保存
                DataManager.getInstance()
                        .save(AppContext.getContext());

                // The heartbeat was stopped above, so status 1 restarts it with start() instead of
                // sleeping. Statuses other than 0, 1 and 2 fall through the switch and leave
                // polling stopped.
                switch (data.getStatus()) {
                    case 0: {
                        // 清空数据
                        FcmStore.getInstance().setPendingInfo(null);

                        // 停止心跳
                        stop();
                        break;
                    }
                    case 1: {
                        // 清空防沉迷数据
                        FcmStore.getInstance().setPendingInfo(null);

                        startPopMsgCountdown(data);
                        startExitCountdown(data);

                        // 剩余时间 <= 0 或 <= 心跳间隔, 停止心跳
                        if (data.getExitCountdown() != -1 && (data.getExitCountdown() <= 0 ||
                                data.getExitCountdown() <= getHeartbeatInterval())) {
                            Logger.w(TAG, "checkFcm " +
                                    "倒计时 <= 心跳间隔, 停止心跳");
                            // 停止心跳
                            stop();
                        } else {
                            Logger.w(TAG, "checkFcm " +
                                    "无倒计时 或 倒计时 > 心跳间隔, 开始心跳 ");
                            // 开始心跳
                            start();
                        }
                        break;
                    }
                    // inBackground is set to false here, but showFcmAlert still parks the info
                    // with the flag set to true if the app is in the background.
                    case 2: { // 展示防沉迷提示
                        // 停止心跳
                        stop();

                        FCMInfo info = new FCMInfo();
                        info.setOpenId(DataManager.getInstance()
                                .getOpenId(AppContext.getContext()));
                        info.setTitle(data.getTitle());
                        info.setMsg(data.getMsg());
                        info.setStatus(data.getStatus());
                        info.setTourist(data.isTourist());
                        info.setInBackground(false);
                        info.setErrorAlert(false);
                        showFcmAlert(info, false, false);
                        break;
                    }
                }
            }

            @Override
            public void onError(ExError error) {
                Logger.w(TAG, "checkLogin onError: " + error);

                setLoginRequesting(false);

                // 模式为 1 时恢复心跳, 否则进行弹窗提醒, 不恢复心跳
                if (DataManager.getInstance()
                        .getGlobalData(AppContext.getContext())
                        .getFcmMode() == 1) {
                    // 开启心跳
                    start();
                } else {
                    // 展示错误提示并停止心跳
                    FCMInfo info = new FCMInfo();
                    info.setOpenId(DataManager.getInstance()
                            .getOpenId(AppContext.getContext()));
                    info.setTitle(ResourceUtil.getString(AppContext.getContext(),
                            "super_error"));
                    info.setMsg(ResourceUtil.formatString(AppContext.getContext(),
                            "super_check_fcm_error", error.getMsg()));
                    info.setStatus(2);
                    info.setTourist(false);
                    info.setErrorAlert(true);
                    info.setInBackground(false);
                    showFcmAlert(info, false, false);
                    stop();
                }
            }
        });
    }

    /**
     * 支付行为防沉迷检测
     */
    void checkPay(Context context, float price, final Callback2<Void> callback) {
        // Asks the server whether a payment of this price may go ahead. The caller hears back
        // through callback on the UI thread, at once or after verification.
        Logger.d(TAG, "checkPay: ctx: " + context + ", price: " + price +
                ", callback: " + callback);
        // 防沉迷开关未打开且有回调, 直接回调结束
        if (!isAntiAddictionEnabled() && callback != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(null);
                }
            });

            return;
        }

        // 传入 2: 支付 ; 金额 price
        ApiClient.checkFcm(context, 2, price, new ApiCallback<HeartbeatResponse>() {
            @Override
            public void onSuccess(HeartbeatResponse data) {
                Logger.d(TAG, "checkPay onSuccess: data: " + data);

                switch (data.getStatus()) {
                    // Status 3 holds the payment: the price and callback are kept for
                    // onPayLimitedVerified, and the caller is not answered yet. fromPay true lets
                    // the alert open even in the background and skips the antiAddictionShowing
                    // guard.
                    case 3: {
                        payAmount = price;
                        payCallback = callback;
                        FCMInfo info = new FCMInfo();
                        info.setOpenId(DataManager.getInstance()
                                .getOpenId(AppContext.getContext()));
                        info.setTitle(data.getTitle());
                        info.setMsg(data.getMsg());
                        info.setStatus(data.getStatus());
                        info.setTourist(data.isTourist());
                        info.setInBackground(false);
                        info.setErrorAlert(false);
                        showFcmAlert(info, true, false);
                        break;
                    }
                    // Any other status lets the payment go ahead. The caller is told on the UI
                    // thread, and any held callback is dropped.
                    default: {
                        if (callback != null) {
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinished(null);
                                }
                            });
                        }

                        payCallback = null;
                        break;
                    }
                }
            }

            @Override
            public void onError(final ExError error) {
                Logger.w(TAG, "checkPay onError: " + error);

                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(error.getMsg());
                        }
                    });
                }

                payCallback = null;
            }
        });
    }

    /**
     * A null info means the decision comes from the stored user data: the heartbeat starts only
     * when the switch is on, the user has an open id, and fcmStatus is 1. A non-null info is
     * followed by its status, and statuses other than 0, 1 and 2 do nothing.
     */
    void checkFcmInfo(FCMInfo info) {
        Logger.d(TAG, "checkFCMInfo: info: " + info);
        if (info == null) { // 从 SDK 获取用户信息检测
            // 防沉迷没开启, 不处理
            if (!isAntiAddictionEnabled()) {
                Logger.d(TAG, "checkFCMInfo: 关闭防沉迷");
                return;
            }

            UserData userData = DataManager.getInstance()
                    .getUserData(AppContext.getContext());
            if (userData == null || TextUtils.isEmpty(userData.getOpenId()) ||
                    userData.getFcmStatus() != 1) {
                // 不展示
                Logger.d(TAG, "checkFCMInfo: 未登录或无限制");
                return;
            }

            // 开始心跳检测
            Logger.d(TAG, "checkFCMInfo: 开始/恢复心跳");
            start();
        } else {
            switch (info.getStatus()) {
                case 0: {
                    stop();
                    break;
                }
                // Only this case checks the switch. Status 0 stops polling and status 2 shows the
                // alert whatever the switch says.
                case 1: {
                    // 防沉迷开关未打开, 不进行心跳
                    if (isAntiAddictionEnabled()) {
                        start();
                    }
                    break;
                }
                case 2: { // 展示防沉迷提示
                    showFcmAlert(info, false, false);
                    break;
                }
            }
        }
    }

    /**
     * 展示防沉迷弹窗
     * @param info                  用户防沉迷数据
     * @param fromPay               是否从支付界面拉起
     * @param showRetry             是否展示"重试"按钮
     */
    private void showFcmAlert(FCMInfo info, boolean fromPay, boolean showRetry) {
        // fromPay and showRetry are passed as false by every non-payment caller here. Only
        // checkPay's status 3 sets fromPay.
        Logger.d(TAG, "showFCMAlert: info: " + info +
                ", fromPay: " + fromPay + ", showRetry: " + showRetry);
        if (info == null) {
            return;
        }

        boolean onForeground = AppUtil.isOnForeground(AppContext.getContext());
        Logger.d(TAG, "showFCMAlert: isOnForeground = " + onForeground);

        // 1. 支付实名 或 应用在前台, 展示防沉迷验证弹窗
        if (fromPay || onForeground) {
            if (!fromPay) {
                // 登录防沉迷正在展示中, 此处无需重复展示
                if (isAntiAddictionShowing()) {
                    Logger.w(TAG, "showFCMAlert: 登录防沉迷界面正在展示中, 无需重复");
                    return;
                } else {
                    // 非支付行为更新防沉迷界面展示状态
                    setAntiAddictionShowing(true);
                }
            }

            // 防沉迷详情清空
            FcmStore.getInstance().setPendingInfo(null);

            // 展示防沉迷弹窗
            AntiAddictionActivity.start(AppContext.getContext(), info.getTitle(), info.getMsg(),
                    info.getStatus(), info.isTourist(), info.isErrorAlert(), showRetry);
        } else { // 2. 应用在后台, 保存数据
            // In the background nothing is opened: the info is parked in FcmStore with
            // inBackground true, replacing any earlier entry. The heartbeat and login paths clear
            // this slot on logout and on status 0 or 1.
            info.setInBackground(true);
            FcmStore.getInstance().setPendingInfo(info);
            Logger.d(TAG, "showFCMAlert: 应用当前处于后台," +
                    "保存数据");
        }
    }

    /**
     * After the delay from the SDK configuration, clears the showing flag, marks the user's
     * fcmStatus as 0 and saves, then runs checkLogin so the server decides afresh. The result
     * argument is only logged.
     */
    public void onGameLimitedVerified(VerifyResult result) {
        Logger.d(TAG, "onGameLimitedVerified: result: " + result);

        // 延时处理
        Scheduler.runDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a status 2 reply to the checkLogin below can open the screen
                // again instead of being turned away by showFcmAlert's guard.
                setAntiAddictionShowing(false);

                // 更新游戏验证状态
                DataManager.getInstance()
                        .getUserData(AppContext.getContext())
                        .setFcmStatus(0);

                // 保存
                DataManager.getInstance()
                        .save(AppContext.getContext());

                // 检测登录防沉迷
                checkLogin(AppContext.getContext());
            }
        }, SDKConfigs.getInstance(AppContext.getContext())
                .getFcmAuthDelay());
    }

    /**
     * Finishes a payment held by checkPay's status 3. It reports failure when verification gave no
     * result or the configuration ends payments after verification, and otherwise runs checkPay
     * again.
     */
    public void onPayLimitedVerified(VerifyResult result) {
        Logger.d(TAG, "onPayLimitedVerified: result: " + result);

        // 验证信息未获取到
        if (result == null) {
            // payCallback is read again inside the runnable on the UI thread and set to null
            // there, after it has been called.
            if (payCallback != null) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payCallback.onFail(ResourceUtil.getString(AppContext.getContext(),
                                "super_verify_fail"));
                        payCallback = null;
                    }
                });
            }

            return;
        }

        // With this option set, the held payment fails with an empty message even though
        // verification succeeded.
        if (SDKConfigs.getInstance(AppContext.getContext())
                .isStopPayWhenAuthFinish()) {
            if (payCallback != null) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payCallback.onFail("");
                        payCallback = null;
                    }
                });
            }
        } else {
            // Re-runs checkPay with the held amount and callback. If the server answers 3 again,
            // the alert reopens and both are held again.
            checkPay(AppContext.getContext(), payAmount, payCallback);
        }
    }
}
