/*
 * Holds two optional byte strings, first and second, as protobuf fields 1 and 2. Setters raise
 * presence flags that writeTo, getSerializedSize and mergeFromStream all follow. getCachedSize
 * returns the size stored by the last getSerializedSize call.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * Protobuf type {@code Pair}
 */
public final class CommunicationData$Pair extends MessageMicro {
    /**
     * <code>optional bytes first = 1;</code>
     */
    public boolean hasFirst() {
        return hasFirst;
    }

    public ByteStringMicro getFirst() {
        return first;
    }

    /**
     * <code>optional bytes first = 1;</code>
     */
    public CommunicationData$Pair setFirst(ByteStringMicro value) {
        // No null check is made. Presence comes from the flag, so setting an empty byte string
        // still writes field 1 as two bytes: tag 10 and length 0.
        hasFirst = true;
        first = value;
        return this;
    }

    private boolean hasFirst;
    private ByteStringMicro first = ByteStringMicro.EMPTY;

    /**
     * <code>optional bytes second = 2;</code>
     */
    public boolean hasSecond() {
        return hasSecond;
    }

    public ByteStringMicro getSecond() {
        return second;
    }

    /**
     * <code>optional bytes second = 2;</code>
     */
    public CommunicationData$Pair setSecond(ByteStringMicro value) {
        hasSecond = true;
        second = value;
        return this;
    }

    private boolean hasSecond;
    private ByteStringMicro second = ByteStringMicro.EMPTY;

    public CommunicationData$Pair mergeFromStream(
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
                // Tag 10 is field 1 and tag 18 is field 2, both length-delimited. A repeated
                // occurrence overwrites the stored bytes.
                case 10: {
                    setFirst(input.readBytes());
                    break;
                }
                case 18: {
                    setSecond(input.readBytes());
                    break;
                }
            }
        }
    }

    @Override
    public void writeTo(final CodedOutputStreamMicro output)
            throws IOException {
        if (hasFirst()) {
            output.writeBytes(1, getFirst());
        }
        if (hasSecond()) {
            output.writeBytes(2, getSecond());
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
        // A three-byte first and an absent second give 1 tag, 1 length and 3 bytes, a total of 5.
        int size = 0;
        if (hasFirst()) {
            size += CodedOutputStreamMicro.computeBytesSize(1, getFirst());
        }
        if (hasSecond()) {
            size += CodedOutputStreamMicro.computeBytesSize(2, getSecond());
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
