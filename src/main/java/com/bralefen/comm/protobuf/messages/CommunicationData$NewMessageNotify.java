/*
 * Carries a new-message notification: optional text, raw data bytes, a signed 64-bit timestamp and
 * an unsigned count. Setters raise presence flags, and writeTo, getSerializedSize and
 * mergeFromStream all key off those flags and the tags 10, 18, 24 and 32. getCachedSize returns
 * the size stored by the last getSerializedSize call.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * 新消息通知
 * <p>
 * Protobuf type {@code NewMessageNotify}
 */
public final class CommunicationData$NewMessageNotify extends MessageMicro {
    /**
     * <code>optional string text = 1;</code>
     */
    public boolean hasText() {
        return hasText;
    }

    public String getText() {
        return text;
    }

    /**
     * <code>optional string text = 1;</code>
     */
    public CommunicationData$NewMessageNotify setText(String value) {
        hasText = true;
        text = value;
        return this;
    }

    private boolean hasText;
    private String text = "";

    /**
     * 消息内容
     * <p>
     * <code>optional bytes data = 2;</code>
     */
    public boolean hasData() {
        return hasData;
    }

    public ByteStringMicro getData() {
        return data;
    }

    /**
     * 消息内容
     * <p>
     * <code>optional bytes data = 2;</code>
     */
    public CommunicationData$NewMessageNotify setData(ByteStringMicro value) {
        // No null check is made. The default is ByteStringMicro.EMPTY, and setting EMPTY
        // explicitly still writes field 2 as a tag and a zero length byte.
        hasData = true;
        data = value;
        return this;
    }

    private boolean hasData;
    private ByteStringMicro data = ByteStringMicro.EMPTY;


    /**
     * 时间戳
     * <p>
     * <code>optional int64 timestamp = 3;</code>
     */
    public boolean hasTimestamp() {
        return hasTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 时间戳
     * <p>
     * <code>optional int64 timestamp = 3;</code>
     */
    public CommunicationData$NewMessageNotify setTimestamp(long value) {
        hasTimestamp = true;
        timestamp = value;
        return this;
    }

    private boolean hasTimestamp;
    private long timestamp = 0L;


    /**
     * 消息数量
     * <p>
     * <code>optional uint32 count = 4;</code>
     */
    public boolean hasCount() {
        return hasCount;
    }

    public int getCount() {
        return count;
    }

    /**
     * 消息数量
     * <p>
     * <code>optional uint32 count = 4;</code>
     */
    public CommunicationData$NewMessageNotify setCount(int value) {
        hasCount = true;
        count = value;
        return this;
    }

    private boolean hasCount;
    private int count = 0;

    public CommunicationData$NewMessageNotify mergeFromStream(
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
                // Tag 10 is field 1 and tag 18 is field 2, both with wire type 2
                // (length-delimited).
                case 10: {
                    setText(input.readString());
                    break;
                }
                case 18: {
                    setData(input.readBytes());
                    break;
                }
                // Tag 24 is field 3, a varint read as signed int64. A negative timestamp encodes
                // as a ten-byte varint, so computeInt64Size reports 11 bytes including the tag.
                case 24: {
                    setTimestamp(input.readInt64());
                    break;
                }
                // Tag 32 is field 4, a varint. The uint32 is held in a Java int, so values above
                // 2^31−1 read back negative.
                case 32: {
                    setCount(input.readUInt32());
                    break;
                }
            }
        }
    }

    @Override
    public void writeTo(final CodedOutputStreamMicro output)
            throws IOException {
        if (hasText()) {
            output.writeString(1, getText());
        }
        if (hasData()) {
            output.writeBytes(2, getData());
        }
        if (hasTimestamp()) {
            output.writeInt64(3, getTimestamp());
        }
        if (hasCount()) {
            output.writeUInt32(4, getCount());
        }
    }

    /**
     * Minus one until sized. Setters do not reset it.
     */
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
        // Text "hi" and count 3 give 1 tag, 1 length and 2 bytes (4) plus 1 tag and 1 varint byte
        // (2), a total of 6.
        int size = 0;
        if (hasText()) {
            size += CodedOutputStreamMicro.computeStringSize(1, getText());
        }
        if (hasData()) {
            size += CodedOutputStreamMicro.computeBytesSize(2, getData());
        }
        if (hasTimestamp()) {
            size += CodedOutputStreamMicro.computeInt64Size(3, getTimestamp());
        }
        if (hasCount()) {
            size += CodedOutputStreamMicro.computeUInt32Size(4, getCount());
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
