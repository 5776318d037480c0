/*
 * Holds two optional unsigned 32-bit fields, numbers 1 and 2, each with a presence flag, and reads
 * and writes them in protobuf wire format. Setters mark a field present. getSerializedSize and
 * writeTo include only the present fields, in the same order. readFrom fills fields from tags
 * until the input ends.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$ChatResp extends MessageMicro {
        private int code = 0;
        private boolean hasCode = false;
        private int total = 0;
        private boolean hasTotal = false;
        /**
         * Stays -1 until getSerializedSize runs; getCachedSize then reuses the value, and the
         * setters do not reset it.
         */
        private int cachedSize = -1;

        public boolean hasCode() {
            return this.hasCode;
        }

        public int getCode() {
            return this.code;
        }

        public boolean hasTotal() {
            return this.hasTotal;
        }

        public int getTotal() {
            return this.total;
        }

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
            if (hasCode()) {
                // Example: code 5 and total 200 give 2 + 3 = 5 bytes, since 200 needs two varint
                // bytes.
                size = 0 + CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            if (hasTotal()) {
                size += CodedOutputStreamMicro.computeUInt32Size(2, getTotal());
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
            if (hasCode()) {
                output.writeUInt32(1, getCode());
            }
            if (hasTotal()) {
                output.writeUInt32(2, getTotal());
            }
        }

        public CommunicationData$ChatResp readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // End of input returns the message. Tag 8 is field 1 and tag 16 is field 2, both
                // varints, and a repeated tag overwrites the earlier value.
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    case 8:
                        setCode(input.readUInt32());
                        break;
                    case 16:
                        setTotal(input.readUInt32());
                        break;
                    default:
                        // An unknown tag is skipped through parseUnknownField; a false return
                        // stops parsing and keeps the fields read so far.
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Returns this so calls can be chained, for example setCode(1).setTotal(2) on a new
         * instance.
         */
        public CommunicationData$ChatResp setCode(int value) {
            this.hasCode = true;
            this.code = value;
            return this;
        }

        public CommunicationData$ChatResp setTotal(int value) {
            this.hasTotal = true;
            this.total = value;
            return this;
        }
    }
