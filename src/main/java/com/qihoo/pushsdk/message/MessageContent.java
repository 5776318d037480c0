package com.qihoo.pushsdk.message;

/** One pushed message inside a frame: its id, type and payload. */
public class MessageContent {
    public final long messageId;
    public final int messageType;
    public final byte[] payload;

    public MessageContent(long messageId, int messageType, byte[] payload) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.payload = payload;
    }
}
