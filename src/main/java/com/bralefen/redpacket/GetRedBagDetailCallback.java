package com.bralefen.redpacket;

import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.utils.GlobalUtils;

/** A red bag's detail (its takers and shares) as the chat kit answers it, handed to the caller's callback on the main thread;
 * a screen that closes clears listener, and a late answer goes nowhere. */
public class GetRedBagDetailCallback extends QChatCallback<DialogPackageInfoBean> {
    public QChatCallback<DialogPackageInfoBean> listener;

    public GetRedBagDetailCallback(QChatCallback<DialogPackageInfoBean> callback) {
        this.listener = callback;
    }

    @Override
    public void onSuccess(final DialogPackageInfoBean content) {
        GlobalUtils.getHandler().post(() -> {
            if (listener != null) {
                listener.onSuccess(content);
            }
        });
    }

    @Override
    public void onError(final int code, final String message) {
        GlobalUtils.getHandler().post(() -> {
            if (listener != null) {
                listener.onError(code, message);
            }
        });
    }
}
