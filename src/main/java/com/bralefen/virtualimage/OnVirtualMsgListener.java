/*
 * Callback pair: one method passes a received message object, which may be null, and the other
 * passes an integer code.
 */
package com.bralefen.virtualimage;

import com.bralefen.virtualimage.info.VirtualReceiveMsgInfo;

import org.jetbrains.annotations.Nullable;

public interface OnVirtualMsgListener {


    /**
     * 接收到消息
     */
    void onMsgReceived(@Nullable VirtualReceiveMsgInfo msg);

    /**
     * 返回异常码
     */
    void onMsgCode(int code);
}
