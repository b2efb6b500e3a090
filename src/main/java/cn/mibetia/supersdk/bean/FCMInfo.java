/*
 * Carries one anti-addiction notice: whom it is for, the title and message to show, a status, and
 * flags for tourist, background and error alert. Setters fill it in. openId and inBackground have
 * setters only and show up just in toString, which renders every field as JSON-like text for logs.
 */
package cn.mibetia.supersdk.bean;

/**
 * 防沉迷提示信息
 */
public class FCMInfo {

    private String openId;
    private String title;
    private String msg;
    private int status;
    private boolean tourist;
    private boolean inBackground;
    private boolean errorAlert;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isTourist() {
        return tourist;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isErrorAlert() {
        return errorAlert;
    }

    public void setErrorAlert(boolean errorAlert) {
        this.errorAlert = errorAlert;
    }

    @Override
    public String toString() {
        // A null text field prints as "null" inside quotes, e.g. "title":"null".
        return "{\"openId\":\"" + openId + '"' +
                ",\"title\":\"" + title + '"' +
                ",\"msg\":\"" + msg + '"' +
                ",\"status\":" + status +
                ",\"tourist\":" + tourist +
                ",\"inBackground\":" + inBackground +
                ",\"errorAlert\":" + errorAlert +
                '}';
    }
}
