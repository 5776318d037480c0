package com.bralefen.imchat.imchathelper;

import com.bralefen.detail.comment.DialogPackageInfoBean;

/**
 * Answer to a private-chat red packet detail check: the packet's detail (status, receivers), or a
 * failure.
 */
public interface CheckRedPacketDetailListener {
    void onFailure();

    void onSuccess(DialogPackageInfoBean bean);
}
