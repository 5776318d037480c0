package com.qihoo.qchat.utils;

import com.qihoo.qchat.model.QChatCallback;

/**
 * 回调函数工具类
 */
public class CallbackUtils {

    /**
     * 失败的回调结果
     *
     * @param callback callback
     */
    public static void onError(QChatCallback callback, int code, String reason) {
        if (callback != null) {
            callback.onError(code, reason);
        }
    }

    /**
     * 成功的回调结果
     *
     * @param callback callback
     * @param result   结果
     */
    public static void onSuccess(QChatCallback callback, Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
