/*
 * Pairs an optional unsigned 32-bit code (field 1) with an optional byte-string message (field 2)
 * and converts both to and from protobuf wire format. The presence flags, not the values, decide
 * what is written. getSerializedSize and writeTo share the same checks and order, so the size
 * matches the output. readFrom merges input into this instance and overwrites any field it sees
 * again.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$Error extends MessageMicro {
        private int code = 0;
        private boolean hasCode = false;
        /**
         * Kept as raw bytes; this class does no character decoding.
         */
        private ByteStringMicro message = ByteStringMicro.EMPTY;
        private boolean hasMessage = false;
        /**
         * Stays -1 until the first getSerializedSize call; setters do not reset it.
         */
        private int cachedSize = -1;

        public boolean hasCode() {
            return this.hasCode;
        }

        public int getCode() {
            return this.code;
        }

        public boolean hasMessage() {
            return this.hasMessage;
        }

        public ByteStringMicro getMessage() {
            return this.message;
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
                size = 0 + CodedOutputStreamMicro.computeUInt32Size(1, getCode());
            }
            if (hasMessage()) {
                // Example: a 10-byte message costs 1 tag byte + 1 length byte + 10 data bytes, so
                // 12; with code 3 also set, the total is 14.
                size += CodedOutputStreamMicro.computeBytesSize(2, getMessage());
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
            if (hasMessage()) {
                output.writeBytes(2, getMessage());
            }
        }

        public CommunicationData$Error readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                switch (tag) {
                    case 8:
                        setCode(input.readUInt32());
                        break;
                    // Tag 18 is field 2 with wire type 2, length-delimited, so readBytes consumes
                    // a length prefix and then that many bytes.
                    case 18:
                        setMessage(input.readBytes());
                        break;
                    default:
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public CommunicationData$Error setCode(int value) {
            this.hasCode = true;
            this.code = value;
            return this;
        }

        /**
         * Stores the given byte string as is and marks field 2 present; this class imposes no
         * length limit.
         */
        public CommunicationData$Error setMessage(ByteStringMicro value) {
            this.hasMessage = true;
            this.message = value;
            return this;
        }
    }
