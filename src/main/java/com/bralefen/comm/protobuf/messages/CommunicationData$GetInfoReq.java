/*
 * Encodes a request with four optional fields: a string (1), a signed 64-bit number (2), a signed
 * 32-bit number (3) and a byte string (4). Each setter marks its field present. getSerializedSize
 * and writeTo test the same flags in the same ascending order, so the computed size equals the
 * bytes written. readFrom walks the tags through an if-chain, overwrites a field when it recurs,
 * and hands any other tag to parseUnknownField.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$GetInfoReq extends MessageMicro {
        /**
         * Only hasAccount decides whether field 1 is sent; the initial value alone is never
         * written.
         */
        private String account = "";
        private boolean hasAccount = false;
        /**
         * Written as a plain int64 varint, not zigzag, so a negative value always costs 10 bytes
         * plus the tag.
         */
        private long timestamp = 0;
        private boolean hasTimestamp = false;
        /**
         * Int32 varint: a negative value is sign-extended to 64 bits and takes 10 bytes. For
         * example, 1 costs 2 bytes with its tag, while -1 costs 11.
         */
        private int count = 0;
        private boolean hasCount = false;
        private ByteStringMicro token = ByteStringMicro.EMPTY;
        private boolean hasToken = false;
        /**
         * Stays -1 until getSerializedSize runs; later setters leave the stored figure unchanged.
         */
        private int cachedSize = -1;

        public boolean hasAccount() {
            return this.hasAccount;
        }

        public String getAccount() {
            return this.account;
        }

        public boolean hasTimestamp() {
            return this.hasTimestamp;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public boolean hasCount() {
            return this.hasCount;
        }

        public int getCount() {
            return this.count;
        }

        public boolean hasToken() {
            return this.hasToken;
        }

        public ByteStringMicro getToken() {
            return this.token;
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
            if (hasAccount()) {
                // The string size counts the UTF-8 encoded bytes plus the tag and the length; for
                // example, a 3-character ASCII account costs 1 + 1 + 3 = 5 bytes.
                size = 0 + CodedOutputStreamMicro.computeStringSize(1, getAccount());
            }
            if (hasTimestamp()) {
                size += CodedOutputStreamMicro.computeInt64Size(2, getTimestamp());
            }
            if (hasCount()) {
                size += CodedOutputStreamMicro.computeInt32Size(3, getCount());
            }
            if (hasToken()) {
                size += CodedOutputStreamMicro.computeBytesSize(4, getToken());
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
            if (hasAccount()) {
                output.writeString(1, getAccount());
            }
            if (hasTimestamp()) {
                output.writeInt64(2, getTimestamp());
            }
            if (hasCount()) {
                output.writeInt32(3, getCount());
            }
            if (hasToken()) {
                output.writeBytes(4, getToken());
            }
        }

        public CommunicationData$GetInfoReq readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 10 is field 1 length-delimited, tags 16 and 24 are fields 2 and 3 as
                // varints, and tag 34 is field 4 length-delimited.
                if (tag == 10) {
                    setAccount(input.readString());
                } else if (tag == 16) {
                    setTimestamp(input.readInt64());
                } else if (tag == 24) {
                    setCount(input.readInt32());
                } else if (tag == 34) {
                    setToken(input.readBytes());
                } else if (!parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Marks field 1 present and stores the given reference as is, without validation.
         */
        public CommunicationData$GetInfoReq setAccount(String value) {
            this.hasAccount = true;
            this.account = value;
            return this;
        }

        /**
         * Accepts any long, including negative ones, which are later written as 10-byte int64
         * varints.
         */
        public CommunicationData$GetInfoReq setTimestamp(long value) {
            this.hasTimestamp = true;
            this.timestamp = value;
            return this;
        }

        public CommunicationData$GetInfoReq setCount(int value) {
            this.hasCount = true;
            this.count = value;
            return this;
        }

        public CommunicationData$GetInfoReq setToken(ByteStringMicro value) {
            this.hasToken = true;
            this.token = value;
            return this;
        }
    }
