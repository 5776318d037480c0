// Stand-in for the protobuf micro runtime (com.google.protobuf.micro): base class of the generated messages.
package com.google.protobuf.micro;

import java.io.IOException;

public abstract class MessageMicro {
    /** Size from the last getSerializedSize() call (computing it when there was none). */
    public abstract int getCachedSize();

    /** Computes the encoded size, and caches it for writeMessage's length prefix. */
    public abstract int getSerializedSize();

    public abstract void writeTo(CodedOutputStreamMicro output) throws IOException;

    /** Reads fields until the end of input (or of the enclosing length limit) into this message. */
    public abstract MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException;

    public byte[] toByteArray() {
        byte[] result = new byte[getSerializedSize()];
        try {
            CodedOutputStreamMicro output = CodedOutputStreamMicro.newInstance(result);
            writeTo(output);
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new RuntimeException("serializing to a byte array threw an IOException", e);
        }
        return result;
    }

    public MessageMicro mergeFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        try {
            CodedInputStreamMicro input = CodedInputStreamMicro.newInstance(data);
            mergeFrom(input);
            input.checkLastTagWas(0);
            return this;
        } catch (InvalidProtocolBufferMicroException e) {
            throw e;
        } catch (IOException e) {
            throw new RuntimeException("reading from a byte array threw an IOException", e);
        }
    }

    /** Skips a field that this message does not know; false when the tag ends a group. */
    protected boolean parseUnknownField(CodedInputStreamMicro input, int tag) throws IOException {
        return input.skipField(tag);
    }
}
