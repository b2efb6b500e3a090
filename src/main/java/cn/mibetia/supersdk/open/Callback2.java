/*
 * Reports a finished operation with its result, or a failure with a text message.
 */
package cn.mibetia.supersdk.open;

/**
 * 结果回调: 完成或失败
 */
public interface Callback2<T> {

    void onFinished(T result);

    void onFail(String msg);
}
