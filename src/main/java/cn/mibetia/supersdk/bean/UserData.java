/*
 * Holds the logged-in user's id and anti-addiction flags as plain fields. DataManager builds it
 * from preferences and saves it back.
 */
package cn.mibetia.supersdk.bean;

/**
 * 登录用户数据
 */
public class UserData {

    /**
     * DataManager.isLoggedIn treats null or empty as logged out, and ApiClient sends this value as
     * the openId form field.
     */
    private String openId;
    /**
     * 是否受防沉迷限制
     */
    private boolean fcmLimited;
    /**
     * 是否已实名认证
     */
    private boolean auth;
    /**
     * 防沉迷状态, 1: 限制中
     */
    private int fcmStatus;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isFcmLimited() {
        return fcmLimited;
    }

    public void setFcmLimited(boolean fcmLimited) {
        this.fcmLimited = fcmLimited;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public int getFcmStatus() {
        return fcmStatus;
    }

    public void setFcmStatus(int fcmStatus) {
        this.fcmStatus = fcmStatus;
    }
}
