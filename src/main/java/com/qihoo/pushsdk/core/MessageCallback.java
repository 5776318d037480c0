package com.qihoo.pushsdk.core;

import com.qihoo.pushsdk.message.PushMessage2;

import java.nio.channels.SocketChannel;

/** The push client's handling of each kind of message, as MessageDispatcher sorts them by op code. */
public interface MessageCallback {
    void onSendBind(PushMessage2 message, boolean isAdd);

    void onSendPing(PushMessage2 message, boolean isAdd);

    void onSendMsgAck(PushMessage2 message, boolean isAdd);

    void onSendUnBind(PushMessage2 message, boolean isAdd);

    void onRecvPong(PushMessage2 message);

    void onRecvMessage(PushMessage2 message);

    void onRecvBindAck(PushMessage2 message);

    void onRecvUnbindAck(PushMessage2 message);

    void onRecvAliasAck(PushMessage2 message);

    void onRecvManufacturerTokenAck(PushMessage2 message);

    void onConnected(SocketChannel socketChannel);

    void onDisconnected();
}
