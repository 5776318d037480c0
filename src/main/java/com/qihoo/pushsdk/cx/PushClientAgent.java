/*
 * Singleton push client. start reads the host:port setting and builds a NetworkLoop with
 * MessageParser and MessageDispatcher(this), and the loop calls back into the MessageCallback
 * methods. onConnected stores the live SocketChannel, which setAlias, unsetAlias and message acks
 * need; while it is null they send nothing. Every event reaches the app through deliver, which
 * starts the registered service class with an intent that PushIntentService.onStartCommand reads.
 * deliver sends nothing until both registerPushIntentService and start have run, since it needs
 * the class and the context.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.pushsdk.core.MessageCallback;
import com.qihoo.pushsdk.message.MessageContent;
import com.qihoo.pushsdk.message.MessageManager;
import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.net.NetworkLoop;
import com.qihoo.pushsdk.parser.MessageDispatcher;
import com.qihoo.pushsdk.parser.MessageParser;
import com.qihoo.pushsdk.tag.PushTag;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * Client of the push service: the app registers the service that handles pushed messages, starts
 * the client and binds the user as an alias. It runs the SDK's own connection (NetworkLoop with
 * MessageParser and MessageDispatcher) to the push server that the setting {@value #SERVER_PROPERTY}
 * ("host:port") names, and hands each event to the registered service (PushIntentService).
 * With the setting unset it connects nowhere.
 */
public class PushClientAgent implements MessageCallback {
    public static final String SERVER_PROPERTY = "kuaiya.push";
    private static final String TAG = "PushClientAgent";
    /** How long a bind waits for its ack before it counts as failed. */
    private static final long ANSWER_TIMEOUT_MS = 10000;
    private static final PushClientAgent sInstance = new PushClientAgent();

    /**
     * Set by registerPushIntentService; deliver drops events while it is null.
     */
    private Class<?> mIntentService;
    private Context mContext;
    /**
     * Non-null only after a successful start, which makes a second start do nothing.
     */
    private NetworkLoop mLoop;
    /**
     * Written in onConnected and onDisconnected, and read by setAlias, unsetAlias and
     * onRecvMessage on their own threads.
     */
    private volatile SocketChannel mChannel;
    /**
     * Last alias set, so unsetAlias knows what to unbind.
     */
    private String mAlias;

    public static PushClientAgent getInstance() {
        return sInstance;
    }

    /** The service that pushed messages are handed to. */
    public void registerPushIntentService(Class<?> serviceClass) {
        mIntentService = serviceClass;
    }

    public synchronized void start(Context context) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (context == null || server == null || mLoop != null) {
            return;
        }
        mContext = context.getApplicationContext();
        // Splits at the last colon: "host:8080" gives host "host" and port 8080. With no colon the
        // index is -1, so substring throws and the catch below handles it like a bad port.
        int colon = server.lastIndexOf(':');
        mLoop = new NetworkLoop(new MessageDispatcher(this), new MessageParser());
        try {
            mLoop.startLoop(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "start failed: " + e);
            // Reset so a later start can try again.
            mLoop = null;
        }
    }

    public void setAlias(Context context, String alias) {
        mAlias = alias;
        // The extra property carries package@alias; package com.app and alias u1 give com.app@u1.
        final PushMessage2 bind = new PushMessage2(PushMessage2.VERSION, (short) 2);
        bind.putProperty("extra", context.getPackageName() + "@" + alias);
        NetworkLoop loop = mLoop;
        SocketChannel channel = mChannel;
        // When not connected, the app is told at once that the alias failed.
        if (loop == null || channel == null) {
            deliverAlias(alias, false);
            return;
        }
        // The tag waits ANSWER_TIMEOUT_MS, and its callback reports the alias as failed whenever
        // it runs. onRecvBindAck calls removeEvent for the ack's tag before it reports the real
        // result.
        loop.addEvent(new PushTag(bind, ANSWER_TIMEOUT_MS, new PushTag.Callback2() {
            @Override
            public void onResult(String tag, boolean timedOut) {
                // The text after the first '@' of the extra is the alias: for com.app@u1 it is u1.
                deliverAlias(bind.getExtra("").substring(bind.getExtra("").indexOf('@') + 1), false);
            }
        }));
        // The tag is added before the send, so it already exists when an ack can come back.
        loop.sendMessage(channel, bind);
    }

    public void unsetAlias(Context context) {
        // The alias is forgotten even when nothing is sent because the client is not connected.
        String alias = mAlias;
        mAlias = null;
        NetworkLoop loop = mLoop;
        SocketChannel channel = mChannel;
        if (alias != null && loop != null && channel != null) {
            // No timeout tag is set for the unbind, and onRecvUnbindAck only removes a tag.
            PushMessage2 unbind = new PushMessage2(PushMessage2.VERSION, (short) 5);
            unbind.putProperty("extra", context.getPackageName() + "@" + alias);
            loop.sendMessage(channel, unbind);
        }
    }

    private void deliver(Intent event) {
        if (mContext != null && mIntentService != null) {
            // setClass points the intent at the registered subclass; each event is a separate
            // startService call.
            mContext.startService(event.setClass(mContext, mIntentService));
        }
    }

    private void deliverAlias(String alias, boolean success) {
        deliver(new Intent().putExtra(PushIntentService.EXTRA_EVENT, PushIntentService.EVENT_ALIAS)
                .putExtra(PushIntentService.EXTRA_ALIAS, alias)
                .putExtra(PushIntentService.EXTRA_ALIAS_SUCCESS, success));
    }

    @Override
    public void onConnected(SocketChannel socketChannel) {
        mChannel = socketChannel;
        deliver(new Intent().putExtra(PushIntentService.EXTRA_EVENT, PushIntentService.EVENT_CONNECTED));
    }

    @Override
    public void onDisconnected() {
        mChannel = null;
        deliver(new Intent().putExtra(PushIntentService.EXTRA_EVENT, PushIntentService.EVENT_DISCONNECTED));
    }

    @Override
    public void onRecvBindAck(PushMessage2 message) {
        // The ack's extra is passed on as the alias, and only a result property of "0" counts as
        // success.
        mLoop.removeEvent(PushTag.buildLegacyTag(message));
        deliverAlias(message.getExtra(""), "0".equals(message.getProperty("result")));
    }

    @Override
    public void onRecvUnbindAck(PushMessage2 message) {
        mLoop.removeEvent(PushTag.buildLegacyTag(message));
    }

    /** Acks each content, and hands those not handed yet to the service as pass-through messages. */
    @Override
    public void onRecvMessage(PushMessage2 message) {
        // Every content is acked with its message id, a repeated one too; only markDelivered
        // decides whether the app sees it.
        for (MessageContent content : message.getContents()) {
            PushMessage2 ack = new PushMessage2(PushMessage2.VERSION, (short) 4);
            ack.putProperty("mid", String.valueOf(content.messageId));
            SocketChannel channel = mChannel;
            if (channel != null) {
                mLoop.sendMessage(channel, ack);
            }
            if (MessageManager.getInstance().markDelivered(content.messageId)) {
                // Payload bytes are decoded as UTF-8, and the source extra is a fixed string.
                deliver(new Intent().putExtra(PushIntentService.EXTRA_EVENT, PushIntentService.EVENT_MESSAGE)
                        .putExtra(PushIntentService.EXTRA_CONTENT, new String(content.payload, StandardCharsets.UTF_8))
                        .putExtra(PushIntentService.EXTRA_SOURCE, "qihoo"));
            }
        }
    }

    /**
     * Send notices and the remaining receive callbacks need no action in this client.
     */
    @Override
    public void onSendBind(PushMessage2 message, boolean isAdd) {
    }

    @Override
    public void onSendPing(PushMessage2 message, boolean isAdd) {
    }

    @Override
    public void onSendMsgAck(PushMessage2 message, boolean isAdd) {
    }

    @Override
    public void onSendUnBind(PushMessage2 message, boolean isAdd) {
    }

    @Override
    public void onRecvPong(PushMessage2 message) {
    }

    @Override
    public void onRecvAliasAck(PushMessage2 message) {
    }

    @Override
    public void onRecvManufacturerTokenAck(PushMessage2 message) {
    }
}
