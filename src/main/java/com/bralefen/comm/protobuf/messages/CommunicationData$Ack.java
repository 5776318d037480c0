/*
 * Holds one optional unsigned 32-bit field, number 1, and converts it to and from the protobuf
 * wire format. setValue marks the field present, and writeTo and getSerializedSize emit it only
 * when present. An explicitly set 0 is therefore still written, while an unset value writes
 * nothing. getSerializedSize stores its result in cachedSize, which getCachedSize reuses, and
 * setValue does not clear that cache.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$Ack extends MessageMicro {
        private int value = 0;
        private boolean valueSet = false;
        public boolean hasValue() {
            return this.valueSet;
        }
        public int getValue() {
            return this.value;
        }
        /**
         * -1 means no size has been computed yet; any real size is zero or more.
         */
        private int cachedSize = -1;
        @Override
        public int getCachedSize() {
            if (this.cachedSize < 0) {
                getSerializedSize();
            }
            return this.cachedSize;
        }
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasValue()) {
                // Example: value 300 costs 1 tag byte plus 2 varint bytes, 3 bytes in all.
                size += CodedOutputStreamMicro.computeUInt32Size(1, getValue());
            }
            this.cachedSize = size;
            return size;
        }
        @Override
        public MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException {
            return readFrom(input);
        }
        @Override
        public void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasValue()) {
                output.writeUInt32(1, getValue());
            }
        }
        public CommunicationData$Ack readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 with the varint wire type (1 << 3 | 0). If field 1 appears
                    // twice in the input, the later value overwrites the earlier one.
                    case 8:
                        setValue(input.readUInt32());
                        break;
                    default:
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
        public CommunicationData$Ack setValue(int value2) {
            this.valueSet = true;
            this.value = value2;
            return this;
        }
    }
