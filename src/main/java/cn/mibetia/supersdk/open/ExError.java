/*
 * Immutable wrapper for one error message; ApiClient fills it with HTTP status, network or parse
 * details, and toString renders it as small JSON-like text.
 */
package cn.mibetia.supersdk.open;

/**
 * SDK 错误信息
 */
public class ExError {

    private final String msg;

    public ExError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "{\"msg\":\"" + msg + "\"}";
    }
}
