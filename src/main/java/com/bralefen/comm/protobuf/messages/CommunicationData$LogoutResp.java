/*
 * Holds the optional result code of a logout response and converts it to and from the protobuf
 * wire format. setCode marks the field present. writeTo and getSerializedSize emit or count the
 * code only when that flag is set. mergeFromStream reads tags until the input ends or a group
 * ends. getCachedSize reuses the total stored by the last getSerializedSize call.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * 注销响应
 * <p>
 * Protobuf type {@code LogoutResp}
 */
public final class CommunicationData$LogoutResp extends MessageMicro {
    /**
     * 结果码
     * <p>
     * <code>optional uint32 code = 1;</code>
     */
    public boolean hasCode() {
        return hasCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * 结果码
     * <p>
     * <code>optional uint32 code = 1;</code>
     */
    public CommunicationData$LogoutResp setCode(int value) {
        // The flag decides whether the code is written, not the value, so setCode(0) still
        // produces two bytes: tag 8 and varint 0.
        hasCode = true;
        code = value;
        return this;
    }

    private boolean hasCode;
    private int code = 0;

    public CommunicationData$LogoutResp mergeFromStream(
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
                // Tag 8 is field 1 shifted left three bits, with wire type 0 (varint). A repeated
                // occurrence overwrites the earlier code, so the last one wins.
                case 8: {
                    setCode(input.readUInt32());
                    break;
                }
            }
        }
    }

    @Override
    public void writeTo(final CodedOutputStreamMicro output)
            throws IOException {
        if (hasCode()) {
            output.writeUInt32(1, getCode());
        }
    }

    /**
     * Minus one means no size has been computed yet. Setters never reset this field, so it
     * reflects the fields as they were at the last getSerializedSize call.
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
        int size = 0;
        if (hasCode()) {
            size += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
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
