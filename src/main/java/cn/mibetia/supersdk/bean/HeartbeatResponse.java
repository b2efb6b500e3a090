/*
 * Parses the data object of a check or heartbeat reply into immutable fields. Every field is read
 * with an opt call, so a missing key gives a default rather than an error. The defaults are 0 for
 * numbers, false for tourist, an empty string for text, -1 for exitCountdown and null for popMsg.
 */
package cn.mibetia.supersdk.bean;

import org.json.JSONObject;

/**
 * 防沉迷检测与心跳接口的返回数据. Times are in seconds.
 */
public class HeartbeatResponse {

    private final int status;
    private final String title;
    private final String msg;
    private final boolean tourist;
    private final long heartbeatInterval;
    private final int fcmMode;
    /**
     * -1: 不要求倒计时
     */
    private final long exitCountdown;
    private final String exitMsg;
    private final long popMsgCountdown;
    private final PopMsg popMsg;

    public HeartbeatResponse(JSONObject data) {
        status = data.optInt("status");
        title = data.optString("title");
        msg = data.optString("msg");
        tourist = data.optBoolean("tourist");
        // optLong also accepts a numeric string, e.g. "30" gives 30; a non-numeric value gives 0.
        heartbeatInterval = data.optLong("heartbeatInterval");
        fcmMode = data.optInt("fcmMode");
        // The explicit -1 default keeps an absent countdown apart from a countdown of 0.
        exitCountdown = data.optLong("exitCountdown", -1L);
        exitMsg = data.optString("exitMsg");
        popMsgCountdown = data.optLong("popMsgCountdown");
        JSONObject pop = data.optJSONObject("popMsg");
        // A popMsg object with no msg key still yields a PopMsg, whose text is empty.
        popMsg = pop == null ? null : new PopMsg(pop.optString("msg"));
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isTourist() {
        return tourist;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public int getFcmMode() {
        return fcmMode;
    }

    public long getExitCountdown() {
        return exitCountdown;
    }

    public String getExitMsg() {
        return exitMsg;
    }

    public long getPopMsgCountdown() {
        return popMsgCountdown;
    }

    public PopMsg getPopMsg() {
        return popMsg;
    }

    /**
     * 强制弹框信息
     */
    public static class PopMsg {
        private final String msg;

        public PopMsg(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
