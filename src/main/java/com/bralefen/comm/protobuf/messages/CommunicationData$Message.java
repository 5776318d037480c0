/*
 * Holds the envelope exchanged over the connection and converts it to and from the protobuf wire
 * format. It has routing data (type, sequence, source, target, channel), one optional slot each
 * for a request, response, notify, ack and proxy submessage, and deadline, detail and extra. Each
 * setter raises a has flag. writeTo and getSerializedSize check the same flags in field-number
 * order, so the computed size matches the bytes written. parseFrom and mergeFrom feed
 * mergeFromStream, which dispatches on raw tags and fills fields through the same setters.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.Objects;

/**
 * 基础消息
 * <p>
 * Protobuf type {@code Message}
 */
public final class CommunicationData$Message extends MessageMicro {
    /**
     * <code>optional uint32 type = 1;</code>
     */
    public boolean hasType() {
        return hasType;
    }

    public int getType() {
        return type;
    }

    /**
     * <code>optional uint32 type = 1;</code>
     */
    public CommunicationData$Message setType(int value) {
        // Getters return the field defaults while the matching has flag is false. Callers must
        // check the flag to tell an absent field from an explicitly set zero or empty value.
        hasType = true;
        type = value;
        return this;
    }

    private boolean hasType;
    private int type = 0;


    /**
     * 序列ID
     * <p>
     * <code>optional uint64 sequence = 2;</code>
     */
    public boolean hasSequence() {
        return hasSequence;
    }

    public long getSequence() {
        return sequence;
    }

    /**
     * 序列ID
     * <p>
     * <code>optional uint64 sequence = 2;</code>
     */
    public CommunicationData$Message setSequence(long value) {
        // A uint64 is held in a signed long, so wire values at or above 2^63 read back negative,
        // though their bits round-trip unchanged.
        hasSequence = true;
        sequence = value;
        return this;
    }

    private boolean hasSequence;
    private long sequence = 0L;


    /**
     * <code>optional string source = 3;</code>
     */
    public boolean hasSource() {
        return hasSource;
    }

    public String getSource() {
        return source;
    }

    /**
     * <code>optional string source = 3;</code>
     */
    public CommunicationData$Message setSource(String value) {
        // The string setters store the value as given. Only the submessage setters below reject
        // null.
        hasSource = true;
        source = value;
        return this;
    }

    private boolean hasSource;
    private String source = "";


    /**
     * <code>optional string target = 4;</code>
     */
    public boolean hasTarget() {
        return hasTarget;
    }

    public String getTarget() {
        return target;
    }

    /**
     * <code>optional string target = 4;</code>
     */
    public CommunicationData$Message setTarget(String value) {
        hasTarget = true;
        target = value;
        return this;
    }

    private boolean hasTarget;
    private String target = "";


    /**
     * 消息通道
     * <p>
     * <code>optional string channel = 5;</code>
     */
    public boolean hasChannel() {
        return hasChannel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 消息通道
     * <p>
     * <code>optional string channel = 5;</code>
     */
    public CommunicationData$Message setChannel(String value) {
        hasChannel = true;
        channel = value;
        return this;
    }

    private boolean hasChannel;
    private String channel = "";


    /**
     * 请求内容
     * <p>
     * <code>optional .Request request = 6;</code>
     */
    public boolean hasRequest() {
        return hasRequest;
    }

    public CommunicationData$Request getRequest() {
        return request;
    }

    /**
     * 请求内容
     * <p>
     * <code>optional .Request request = 6;</code>
     */
    public CommunicationData$Message setRequest(CommunicationData$Request value) {
        // requireNonNull throws NullPointerException before the flag is touched. A rejected call
        // therefore leaves the previous request and hasRequest unchanged.
        Objects.requireNonNull(value);
        hasRequest = true;
        request = value;
        return this;
    }

    private boolean hasRequest;
    /**
     * Stays null until set, so getRequest returns null whenever hasRequest is false. Nothing in
     * this class stops request, response, notify, ack and proxy from being set together, and
     * writeTo emits every one that is present.
     */
    private CommunicationData$Request request = null;


    /**
     * 响应内容
     * <p>
     * <code>optional .Response response = 7;</code>
     */
    public boolean hasResponse() {
        return hasResponse;
    }

    public CommunicationData$Response getResponse() {
        return response;
    }

    /**
     * 响应内容
     * <p>
     * <code>optional .Response response = 7;</code>
     */
    public CommunicationData$Message setResponse(CommunicationData$Response value) {
        Objects.requireNonNull(value);
        hasResponse = true;
        response = value;
        return this;
    }

    private boolean hasResponse;
    private CommunicationData$Response response = null;


    /**
     * 通知内容
     * <p>
     * <code>optional .Notify notify = 8;</code>
     */
    public boolean hasNotify() {
        return hasNotify;
    }

    public CommunicationData$Notify getNotify() {
        return notify;
    }

    /**
     * 通知内容
     * <p>
     * <code>optional .Notify notify = 8;</code>
     */
    public CommunicationData$Message setNotify(CommunicationData$Notify value) {
        Objects.requireNonNull(value);
        hasNotify = true;
        notify = value;
        return this;
    }

    private boolean hasNotify;
    private CommunicationData$Notify notify = null;


    /**
     * 确认内容
     * <p>
     * <code>optional .Ack ack = 9;</code>
     */
    public boolean hasAck() {
        return hasAck;
    }

    public CommunicationData$Ack getAck() {
        return ack;
    }

    /**
     * 确认内容
     * <p>
     * <code>optional .Ack ack = 9;</code>
     */
    public CommunicationData$Message setAck(CommunicationData$Ack value) {
        Objects.requireNonNull(value);
        hasAck = true;
        ack = value;
        return this;
    }

    private boolean hasAck;
    private CommunicationData$Ack ack = null;


    /**
     * 代理内容
     * <p>
     * <code>optional .Proxy proxy = 10;</code>
     */
    public boolean hasProxy() {
        return hasProxy;
    }

    public CommunicationData$Proxy getProxy() {
        return proxy;
    }

    /**
     * 代理内容
     * <p>
     * <code>optional .Proxy proxy = 10;</code>
     */
    public CommunicationData$Message setProxy(CommunicationData$Proxy value) {
        Objects.requireNonNull(value);
        hasProxy = true;
        proxy = value;
        return this;
    }

    private boolean hasProxy;
    private CommunicationData$Proxy proxy = null;


    /**
     * 终止时间戳
     * <p>
     * <code>optional uint64 deadline = 11;</code>
     */
    public boolean hasDeadline() {
        return hasDeadline;
    }

    public long getDeadline() {
        return deadline;
    }

    /**
     * 终止时间戳
     * <p>
     * <code>optional uint64 deadline = 11;</code>
     */
    public CommunicationData$Message setDeadline(long value) {
        // Same unsigned-in-long rule as sequence: values at or above 2^63 appear negative in Java.
        hasDeadline = true;
        deadline = value;
        return this;
    }

    private boolean hasDeadline;
    private long deadline = 0L;


    /**
     * 附加说明
     * <p>
     * <code>optional string detail = 12;</code>
     */
    public boolean hasDetail() {
        return hasDetail;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * 附加说明
     * <p>
     * <code>optional string detail = 12;</code>
     */
    public CommunicationData$Message setDetail(String value) {
        hasDetail = true;
        detail = value;
        return this;
    }

    private boolean hasDetail;
    private String detail = "";


    /**
     * 附加数据
     * <p>
     * <code>optional string extra = 13;</code>
     */
    public boolean hasExtra() {
        return hasExtra;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * 附加数据
     * <p>
     * <code>optional string extra = 13;</code>
     */
    public CommunicationData$Message setExtra(String value) {
        hasExtra = true;
        extra = value;
        return this;
    }

    private boolean hasExtra;
    private String extra = "";

    /**
     * readTag returns 0 when the input is exhausted, which ends the loop. Tags not listed here go
     * to parseUnknownField, which skips them, and parsing stops when it returns false at an
     * end-group tag. Fields absent from the input keep their current values, so parsing into a
     * populated message merges rather than clears.
     */
    public CommunicationData$Message mergeFromStream(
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
                case 8: {
                    setType(input.readUInt32());
                    break;
                }
                case 16: {
                    setSequence(input.readUInt64());
                    break;
                }
                // Tags encode field number << 3 | wire type. For example, 26 is field 3 with type
                // 2 (length-delimited), 34 is field 4 and 42 is field 5.
                case 26: {
                    setSource(input.readString());
                    break;
                }
                case 34: {
                    setTarget(input.readString());
                    break;
                }
                case 42: {
                    setChannel(input.readString());
                    break;
                }
                // Tag 50 is field 6, length-delimited. A fresh Request is filled from the bounded
                // bytes and then stored, so a second field 6 replaces the first rather than
                // merging into it.
                case 50: {
                    final CommunicationData$Request value = new CommunicationData$Request();
                    input.readMessage(value);
                    setRequest(value);
                    break;
                }
                case 58: {
                    final CommunicationData$Response value = new CommunicationData$Response();
                    input.readMessage(value);
                    setResponse(value);
                    break;
                }
                case 66: {
                    final CommunicationData$Notify value = new CommunicationData$Notify();
                    input.readMessage(value);
                    setNotify(value);
                    break;
                }
                case 74: {
                    final CommunicationData$Ack value = new CommunicationData$Ack();
                    input.readMessage(value);
                    setAck(value);
                    break;
                }
                case 82: {
                    final CommunicationData$Proxy value = new CommunicationData$Proxy();
                    input.readMessage(value);
                    setProxy(value);
                    break;
                }
                // Tag 88 is field 11 with varint type 0, read as an unsigned 64-bit value.
                case 88: {
                    setDeadline(input.readUInt64());
                    break;
                }
                case 98: {
                    setDetail(input.readString());
                    break;
                }
                case 106: {
                    setExtra(input.readString());
                    break;
                }
            }
        }
    }

    /**
     * Fields go out in field-number order, each only when its flag is set. Submessages are written
     * with writeMessage, which emits the tag, a length prefix and the nested bytes.
     */
    @Override
    public void writeTo(final CodedOutputStreamMicro output)
            throws IOException {
        if (hasType()) {
            output.writeUInt32(1, getType());
        }
        if (hasSequence()) {
            output.writeUInt64(2, getSequence());
        }
        if (hasSource()) {
            output.writeString(3, getSource());
        }
        if (hasTarget()) {
            output.writeString(4, getTarget());
        }
        if (hasChannel()) {
            output.writeString(5, getChannel());
        }
        if (hasRequest()) {
            output.writeMessage(6, getRequest());
        }
        if (hasResponse()) {
            output.writeMessage(7, getResponse());
        }
        if (hasNotify()) {
            output.writeMessage(8, getNotify());
        }
        if (hasAck()) {
            output.writeMessage(9, getAck());
        }
        if (hasProxy()) {
            output.writeMessage(10, getProxy());
        }
        if (hasDeadline()) {
            output.writeUInt64(11, getDeadline());
        }
        if (hasDetail()) {
            output.writeString(12, getDetail());
        }
        if (hasExtra()) {
            output.writeString(13, getExtra());
        }
    }

    /**
     * Minus one until getSerializedSize runs. Setters do not clear it, so the value describes the
     * fields as they were at that call.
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

    /**
     * Each present field adds its tag plus its encoded value. For example, type 1 and source "ab"
     * give tag 8 plus varint 1 (2 bytes) and tag 26 plus length 1 plus 2 bytes (4 bytes), a total
     * of 6. computeMessageSize includes the nested message's whole size plus its tag and length
     * prefix.
     */
    @Override
    public int getSerializedSize() {
        int size = 0;
        if (hasType()) {
            size += CodedOutputStreamMicro.computeUInt32Size(1, getType());
        }
        if (hasSequence()) {
            size += CodedOutputStreamMicro.computeUInt64Size(2, getSequence());
        }
        if (hasSource()) {
            size += CodedOutputStreamMicro.computeStringSize(3, getSource());
        }
        if (hasTarget()) {
            size += CodedOutputStreamMicro.computeStringSize(4, getTarget());
        }
        if (hasChannel()) {
            size += CodedOutputStreamMicro.computeStringSize(5, getChannel());
        }
        if (hasRequest()) {
            size += CodedOutputStreamMicro.computeMessageSize(6, getRequest());
        }
        if (hasResponse()) {
            size += CodedOutputStreamMicro.computeMessageSize(7, getResponse());
        }
        if (hasNotify()) {
            size += CodedOutputStreamMicro.computeMessageSize(8, getNotify());
        }
        if (hasAck()) {
            size += CodedOutputStreamMicro.computeMessageSize(9, getAck());
        }
        if (hasProxy()) {
            size += CodedOutputStreamMicro.computeMessageSize(10, getProxy());
        }
        if (hasDeadline()) {
            size += CodedOutputStreamMicro.computeUInt64Size(11, getDeadline());
        }
        if (hasDetail()) {
            size += CodedOutputStreamMicro.computeStringSize(12, getDetail());
        }
        if (hasExtra()) {
            size += CodedOutputStreamMicro.computeStringSize(13, getExtra());
        }
        cachedSize = size;
        return size;
    }


    /**
     * Builds a new message and fills it from the whole array through the library's byte-array
     * mergeFrom, which ends in this class's stream mergeFrom and returns the same instance, so the
     * cast holds. Malformed input raises InvalidProtocolBufferMicroException.
     */
    public static CommunicationData$Message parseFrom(final byte[] data) throws InvalidProtocolBufferMicroException {
        return (CommunicationData$Message) (new CommunicationData$Message()).mergeFrom(data);
    }


    /**
     * The library's parse entry points, including readMessage for nesting, reach the tag switch
     * only through this override.
     */
    @Override
    public MessageMicro mergeFrom(final CodedInputStreamMicro input) throws IOException {
        mergeFromStream(input);
        return this;
    }

}
