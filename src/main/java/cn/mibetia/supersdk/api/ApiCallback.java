/*
 * Receives the outcome of one server request; ApiClient calls exactly one of these two methods per
 * request.
 */
package cn.mibetia.supersdk.api;

import cn.mibetia.supersdk.open.ExError;

/**
 * 接口请求回调
 */
public interface ApiCallback<T> {

    void onSuccess(T data);

    void onError(ExError error);
}
