package com.qihoo.pushsdk.core;

import java.nio.channels.SocketChannel;
import java.util.List;

/** What the network loop reports about its connection. */
public interface MessageListener<T> {
    void onSendFinished(T message, boolean isAdd);

    void onRawMessageRecv(List<T> messages);

    void onConnected(SocketChannel socketChannel);

    void onDisconnected();
}
