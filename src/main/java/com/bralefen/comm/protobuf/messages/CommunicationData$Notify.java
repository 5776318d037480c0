/*
 * Wraps the notification kinds a server can push: a new message, a re-login and a reconnect, as
 * optional submessages in fields 1 to 3. Each setter rejects null and raises a flag. Parsing
 * builds a fresh submessage for each occurrence and stores it through the setter. writeTo and
 * getSerializedSize walk the same flags in field order. Nothing here keeps more than one kind from
 * being set, and all present kinds are serialized.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.Objects;

/**
 * 通知内容
 * <p>
 * Protobuf type {@code Notify}
 */
public final class CommunicationData$Notify extends MessageMicro {
    /**
     * 新消息
     * <p>
     * <code>optional .NewMessageNotify newMessage = 1;</code>
     */
    public boolean hasNewMessage() {
        return hasNewMessage;
    }

    public CommunicationData$NewMessageNotify getNewMessage() {
        return newMessage;
    }

    /**
     * 新消息
     * <p>
     * <code>optional .NewMessageNotify newMessage = 1;</code>
     */
    public CommunicationData$Notify setNewMessage(CommunicationData$NewMessageNotify value) {
        // The null check comes first, so a rejected value leaves the previous submessage and its
        // flag in place.
        Objects.requireNonNull(value);
        hasNewMessage = true;
        newMessage = value;
        return this;
    }

    private boolean hasNewMessage;
    /**
     * Stays null while hasNewMessage is false, so check the flag before calling getNewMessage.
     */
    private CommunicationData$NewMessageNotify newMessage = null;

    /**
     * 重新登录
     * <p>
     * <code>optional .ReLoginNotify reLogin = 2;</code>
     */
    public boolean hasReLogin() {
        return hasReLogin;
    }

    public CommunicationData$ReLoginNotify getReLogin() {
        return reLogin;
    }

    /**
     * 重新登录
     * <p>
     * <code>optional .ReLoginNotify reLogin = 2;</code>
     */
    public CommunicationData$Notify setReLogin(CommunicationData$ReLoginNotify value) {
        Objects.requireNonNull(value);
        hasReLogin = true;
        reLogin = value;
        return this;
    }

    private boolean hasReLogin;
    private CommunicationData$ReLoginNotify reLogin = null;


    /**
     * 重新连接
     * <p>
     * <code>optional .ReConnectNotify reConnect = 3;</code>
     */
    public boolean hasReConnect() {
        return hasReConnect;
    }

    public CommunicationData$ReConnectNotify getReConnect() {
        return reConnect;
    }

    /**
     * 重新连接
     * <p>
     * <code>optional .ReConnectNotify reConnect = 3;</code>
     */
    public CommunicationData$Notify setReConnect(CommunicationData$ReConnectNotify value) {
        Objects.requireNonNull(value);
        hasReConnect = true;
        reConnect = value;
        return this;
    }

    private boolean hasReConnect;
    private CommunicationData$ReConnectNotify reConnect = null;

    public CommunicationData$Notify mergeFromStream(
            final CodedInputStreamMicro input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 is field 1, length-delimited. readMessage reads the length and fills the
                // new instance from exactly that many bytes, so a later occurrence replaces rather
                // than merges into the earlier one.
                case 10: {
                    final CommunicationData$NewMessageNotify value = new CommunicationData$NewMessageNotify();
                    input.readMessage(value);
                    setNewMessage(value);
                    break;
                }
                case 18: {
                    final CommunicationData$ReLoginNotify value = new CommunicationData$ReLoginNotify();
                    input.readMessage(value);
                    setReLogin(value);
                    break;
                }
                // Tag 26 is field 3, length-delimited, handled the same way as the other two
                // submessages.
                case 26: {
                    final CommunicationData$ReConnectNotify value = new CommunicationData$ReConnectNotify();
                    input.readMessage(value);
                    setReConnect(value);
                    break;
                }
            }
        }
    }

    /**
     * Each present submessage is written with its tag, its length and then its own bytes.
     */
    @Override
    public void writeTo(final CodedOutputStreamMicro output)
            throws IOException {
        if (hasNewMessage()) {
            output.writeMessage(1, getNewMessage());
        }
        if (hasReLogin()) {
            output.writeMessage(2, getReLogin());
        }
        if (hasReConnect()) {
            output.writeMessage(3, getReConnect());
        }
    }

    private int cachedSize = -1;

    @Override
    public int getCachedSize() {
        if (cachedSize < 0) {
            // getSerializedSize sets cachedSize
            getSerializedSize();
        }
        return cachedSize;
    }

    @Override
    public int getSerializedSize() {
        // An empty Notify sizes to 0. A present but empty NewMessageNotify adds 2: one tag byte
        // and a zero length byte.
        int size = 0;
        if (hasNewMessage()) {
            size += CodedOutputStreamMicro.computeMessageSize(1, getNewMessage());
        }
        if (hasReLogin()) {
            size += CodedOutputStreamMicro.computeMessageSize(2, getReLogin());
        }
        if (hasReConnect()) {
            size += CodedOutputStreamMicro.computeMessageSize(3, getReConnect());
        }
        cachedSize = size;
        return size;
    }


    @Override
    public MessageMicro mergeFrom(final CodedInputStreamMicro input) throws IOException {
        mergeFromStream(input);
        return this;
    }
}
