package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * The property-update sub-request of a Request (field 101). No field of it is read or set anywhere in the
 * app, so the message carries none: its fields on the wire are skipped.
 * <p>
 * Protobuf type {@code UpdatePropertyReq}
 */
public final class CommunicationData$UpdatePropertyReq extends MessageMicro {

    @Override
    public int getCachedSize() {
        return 0;
    }

    @Override
    public int getSerializedSize() {
        return 0;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
    }

    @Override
    public CommunicationData$UpdatePropertyReq mergeFrom(CodedInputStreamMicro input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
