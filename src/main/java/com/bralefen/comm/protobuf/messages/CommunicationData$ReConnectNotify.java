/*
 * Reconnect instruction carrying an optional token (field 1), an optional attempt count (field 2)
 * and a repeated list of host strings (field 3). Hosts are declared before attempts, but writeTo
 * emits fields in number order 1, 2, 3. mergeFromStream routes tag 26 to addHost, which appends,
 * and tags 10 and 16 to setters that overwrite. getCachedSize returns the size stored by the last
 * getSerializedSize call.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 重新连接
 * <p>
 * Protobuf type {@code ReConnectNotify}
 */
public final class CommunicationData$ReConnectNotify extends MessageMicro {
    /**
     * <code>optional string token = 1;</code>
     */
    public boolean hasToken() {
        return hasToken;
    }

    /**
     * <code>optional string token = 1;</code>
     */
    public String getToken() {
        return token;
    }

    /**
     * <code>optional string token = 1;</code>
     */
    public CommunicationData$ReConnectNotify setToken(String value) {
        hasToken = true;
        token = value;
        return this;
    }

    private boolean hasToken;
    private String token = "";


    /**
     * <code>repeated string hosts = 3;</code>
     */
    public List<String> getHosts() {
        // Returns the internal list: the immutable empty list before any host is added, and the
        // live ArrayList afterwards.
        return hosts;
    }

    /**
     * <code>repeated string hosts = 3;</code>
     */
    public CommunicationData$ReConnectNotify addHost(String value) {
        // Rejects null with NullPointerException before the list is touched. A host read from the
        // wire always arrives as a String, never null.
        Objects.requireNonNull(value);
        // Replaces the shared immutable empty list with a fresh ArrayList on the first add.
        if (hosts.isEmpty()) {
            hosts = new ArrayList<String>();
        }
        hosts.add(value);
        return this;
    }

    private List<String> hosts = Collections.emptyList();


    /**
     * <code>optional uint32 attempts = 2;</code>
     */
    public boolean hasAttempts() {
        return hasAttempts;
    }

    /**
     * <code>optional uint32 attempts = 2;</code>
     */
    public int getAttempts() {
        return attempts;
    }

    /**
     * <code>optional uint32 attempts = 2;</code>
     */
    public CommunicationData$ReConnectNotify setAttempts(int value) {
        hasAttempts = true;
        attempts = value;
        return this;
    }

    private boolean hasAttempts;
    /**
     * The uint32 is held in a Java int, so values above 2^31−1 read back negative.
     */
    private int attempts = 0;

    public CommunicationData$ReConnectNotify mergeFromStream(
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
                case 10: {
                    setToken(input.readString());
                    break;
                }
                // Tag 16 is field 2, a varint. Tag 26 is field 3, length-delimited, and each
                // occurrence appends one host.
                case 16: {
                    setAttempts(input.readUInt32());
                    break;
                }
                case 26: {
                    addHost(input.readString());
                    break;
                }
            }
        }
    }

    @Override
    public void writeTo(final CodedOutputStreamMicro output)
            throws IOException {
        if (hasToken()) {
            output.writeString(1, getToken());
        }
        if (hasAttempts()) {
            output.writeUInt32(2, getAttempts());
        }
        // Each host is written as its own field 3 entry.
        for (final String element : getHosts()) {
            output.writeString(3, element);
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
        int size = 0;
        if (hasToken()) {
            size += CodedOutputStreamMicro.computeStringSize(1, getToken());
        }
        if (hasAttempts()) {
            size += CodedOutputStreamMicro.computeUInt32Size(2, getAttempts());
        }
        {
            // The string sizes are summed without tags, and then one byte per host is added for
            // tag 26, which fits in a single varint byte. For example, hosts "ab" and "c" give 3 +
            // 2 = 5, plus 2 tag bytes, for 7.
            int dataSize = 0;
            for (final String element : getHosts()) {
                dataSize += CodedOutputStreamMicro.computeStringSizeNoTag(element);
            }
            size += dataSize;
            size += 1 * getHosts().size();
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
