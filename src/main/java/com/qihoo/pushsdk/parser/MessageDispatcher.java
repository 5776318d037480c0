/*
 * Routes network events to a MessageCallback by operation code. Sent messages are classified by
 * their "op" property and received messages by getOpCode. Connect and disconnect events are passed
 * straight through. Codes with no matching case are ignored in both directions.
 */
package com.qihoo.pushsdk.parser;

import com.qihoo.pushsdk.core.MessageCallback;
import com.qihoo.pushsdk.core.MessageListener;
import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * 消息分发处理
 */
public class MessageDispatcher implements MessageListener<PushMessage2> {

    private static final String TAG = "b";
    private MessageCallback callback;

    public MessageDispatcher(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSendFinished(PushMessage2 pushMessage, boolean isAdd) {
        LogUtils.v(TAG, "onMessageSendFinished");
        // The "op" property must hold a decimal integer, or Integer.parseInt throws. NetworkLoop
        // always passes true as the flag, after a message has been fully written.
        switch (Integer.parseInt(pushMessage.getProperty("op"))) {
            case 2: // 绑定帐号
                callback.onSendBind(pushMessage, isAdd);
                break;
            case 0: // 发送ping
                callback.onSendPing(pushMessage, isAdd);
                break;
            case 4:// 消息确认
                callback.onSendMsgAck(pushMessage, isAdd);
                break;
            case 5: // 解绑帐号
                callback.onSendUnBind(pushMessage, isAdd);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRawMessageRecv(List<PushMessage2> rawMessage) {
        LogUtils.v(TAG, "onMessageRawRecv");
        // A null or empty batch is only logged. Otherwise each message is dispatched in list
        // order, and several callbacks can fire for one network read.
        if (rawMessage == null || rawMessage.isEmpty()) {
            LogUtils.e(TAG, "onMessageRawRecv rawMessage is null");
            return;
        }
        for (PushMessage2 msg : rawMessage) {
            switch (msg.getOpCode()) {
                case 1:
                    callback.onRecvPong(msg);
                    break;
                case 3:
                    // Op 3 is the only code dispatched here that MessageParser reads content
                    // entries for. Codes 6, 7, 16 and 17 are parsed as property-only frames.
                    callback.onRecvMessage(msg);
                    break;
                case 6: // 绑定帐号
                    callback.onRecvBindAck(msg);
                    break;
                case 7: // 解绑帐号
                    callback.onRecvUnbindAck(msg);
                    break;
                case 17:// push设置alias
                    callback.onRecvAliasAck(msg);
                    break;
                case 16: // 厂商token
                    callback.onRecvManufacturerTokenAck(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConnected(SocketChannel socketChannel) {
        // Called by NetworkLoop once finishConnect succeeds, with the connected channel.
        callback.onConnected(socketChannel);
    }

    @Override
    public void onDisconnected() {
        LogUtils.d(TAG, "StackProcessor onDisconnected");
        // Reached on connect failure, read or write errors, end of stream, and on loop exit when
        // the loop still owns cleanup and a listener is set.
        callback.onDisconnected();

    }

}
