/*
 * Callback through which an asynchronous action, and the helper after it, deliver one result.
 */
package com.qihoo.qchatkit.appintf.common;

/**
 * 异步请求的回调监听接口
 */
public interface AppCommonAsyncActionListener<T> {

    void onResponse(T result);

}
