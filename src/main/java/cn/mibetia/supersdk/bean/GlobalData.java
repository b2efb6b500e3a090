/*
 * Holds the SDK's init parameters and anti-addiction settings in one mutable object that
 * DataManager loads from preferences and saves back. The heartbeat interval and the login check
 * status live in two nested holders. Each holder is created once with the object, so callers
 * change values through the getters rather than by replacing holders.
 */
package cn.mibetia.supersdk.bean;

/**
 * SDK 全局数据: 初始化参数与防沉迷配置
 */
public class GlobalData {

    private String appId;
    private String packetId;
    /**
     * 防沉迷模式, 1: 接口出错时继续心跳
     */
    private int fcmMode;
    /**
     * 防沉迷开关
     */
    private boolean fcmEnabled;
    /**
     * final: a HeartbeatConfig taken from getHeartbeatConfig stays the same object and sees every
     * later setInterval.
     */
    private final HeartbeatConfig heartbeatConfig = new HeartbeatConfig();
    private final FcmState fcmState = new FcmState();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getFcmMode() {
        return fcmMode;
    }

    public void setFcmMode(int fcmMode) {
        this.fcmMode = fcmMode;
    }

    public boolean isFcmEnabled() {
        return fcmEnabled;
    }

    public void setFcmEnabled(boolean fcmEnabled) {
        this.fcmEnabled = fcmEnabled;
    }

    public HeartbeatConfig getHeartbeatConfig() {
        return heartbeatConfig;
    }

    /**
     * The interval that the server last gave, in seconds.
     */
    public long getHeartbeatInterval() {
        // Reads through the nested holder, so it reflects setInterval calls made via
        // getHeartbeatConfig; a fresh GlobalData gives 60.
        return heartbeatConfig.getInterval();
    }

    public FcmState getFcmState() {
        return fcmState;
    }

    public static class HeartbeatConfig {
        /**
         * 心跳间隔, 单位秒
         */
        private long interval = 60L;

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }
    }

    public static class FcmState {
        /**
         * 登录防沉迷检测状态
         */
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
