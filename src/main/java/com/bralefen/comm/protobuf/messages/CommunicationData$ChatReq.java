/*
 * Carries a request made of three byte-string fields, five unsigned 32-bit fields and one boolean,
 * each with its own presence flag, encoded as protobuf field numbers 1 to 8 and 12. Each setter
 * sets the flag and the value and returns this for chaining. getSerializedSize and writeTo walk
 * the same fields in the same order under the same presence checks, so the computed size matches
 * the bytes written. readFrom dispatches on each wire tag and stops at tag 0, or when
 * parseUnknownField reports false.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$ChatReq extends MessageMicro {
        /**
         * The initial value is never written on its own: only hasPayload_ decides whether field 1
         * is sent.
         */
        private ByteStringMicro payload = ByteStringMicro.EMPTY;
        private boolean hasPayload_ = false;
        private int channel = 0;
        private boolean hasChannel = false;
        private int sequence = 0;
        private boolean hasSequence = false;
        private int flags = 0;
        private boolean hasFlags = false;
        private boolean enabled = false;
        private boolean hasEnabled = false;
        private ByteStringMicro attachment = ByteStringMicro.EMPTY;
        private boolean hasAttachment = false;
        private int limit = 0;
        private boolean hasLimit = false;
        private ByteStringMicro extra = ByteStringMicro.EMPTY;
        private boolean hasExtra = false;
        private int timeout = 0;
        private boolean hasTimeout = false;
        /**
         * Holds the last result of getSerializedSize, or -1 before the first call. Setters leave
         * it untouched, so it can lag behind later changes until getSerializedSize runs again.
         */
        private int cachedSize = -1;

        public boolean hasPayload() {
            return this.hasPayload_;
        }

        public ByteStringMicro getPayload() {
            return this.payload;
        }

        public boolean hasChannel() {
            return this.hasChannel;
        }

        public int getChannel() {
            return this.channel;
        }

        public boolean hasSequence() {
            return this.hasSequence;
        }

        public int getSequence() {
            return this.sequence;
        }

        public boolean hasFlags() {
            return this.hasFlags;
        }

        public int getFlags() {
            return this.flags;
        }

        public boolean hasEnabled() {
            return this.hasEnabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean hasAttachment() {
            return this.hasAttachment;
        }

        public ByteStringMicro getAttachment() {
            return this.attachment;
        }

        public boolean hasLimit() {
            return this.hasLimit;
        }

        public int getLimit() {
            return this.limit;
        }

        public boolean hasExtra() {
            return this.hasExtra;
        }

        public ByteStringMicro getExtra() {
            return this.extra;
        }

        public boolean hasTimeout() {
            return this.hasTimeout;
        }

        public int getTimeout() {
            return this.timeout;
        }

        @Override
        public int getCachedSize() {
            // Computes the size only on first use; after that it returns the stored figure without
            // rechecking the fields.
            if (this.cachedSize < 0) {
                getSerializedSize();
            }
            return this.cachedSize;
        }

        @Override
        public int getSerializedSize() {
            int size = 0;
            if (hasPayload()) {
                // Example: a 5-byte payload costs 1 tag byte, 1 length byte and 5 data bytes, 7 in
                // all.
                size = 0 + CodedOutputStreamMicro.computeBytesSize(1, getPayload());
            }
            if (hasChannel()) {
                size += CodedOutputStreamMicro.computeUInt32Size(2, getChannel());
            }
            if (hasSequence()) {
                size += CodedOutputStreamMicro.computeUInt32Size(3, getSequence());
            }
            if (hasFlags()) {
                size += CodedOutputStreamMicro.computeUInt32Size(4, getFlags());
            }
            if (hasEnabled()) {
                // A boolean here always costs 2 bytes, 1 for the tag and 1 for the value, whether
                // it is true or false.
                size += CodedOutputStreamMicro.computeBoolSize(5, isEnabled());
            }
            if (hasAttachment()) {
                size += CodedOutputStreamMicro.computeBytesSize(6, getAttachment());
            }
            if (hasLimit()) {
                size += CodedOutputStreamMicro.computeUInt32Size(7, getLimit());
            }
            if (hasExtra()) {
                size += CodedOutputStreamMicro.computeBytesSize(8, getExtra());
            }
            if (hasTimeout()) {
                // The tag for field 12 is 96, which is still below 128, so it takes one byte like
                // the tags of the lower fields.
                size += CodedOutputStreamMicro.computeUInt32Size(12, getTimeout());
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
            // Fields are written in ascending field number. Every branch here must match its twin
            // in getSerializedSize, or the computed size would disagree with the bytes actually
            // written.
            if (hasPayload()) {
                output.writeBytes(1, getPayload());
            }
            if (hasChannel()) {
                output.writeUInt32(2, getChannel());
            }
            if (hasSequence()) {
                output.writeUInt32(3, getSequence());
            }
            if (hasFlags()) {
                output.writeUInt32(4, getFlags());
            }
            if (hasEnabled()) {
                output.writeBool(5, isEnabled());
            }
            if (hasAttachment()) {
                output.writeBytes(6, getAttachment());
            }
            if (hasLimit()) {
                output.writeUInt32(7, getLimit());
            }
            if (hasExtra()) {
                output.writeBytes(8, getExtra());
            }
            if (hasTimeout()) {
                output.writeUInt32(12, getTimeout());
            }
        }

        public CommunicationData$ChatReq readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                // A tag is the field number shifted left 3 bits plus the wire type: 10 is field 1
                // length-delimited, 16 is field 2 varint, and 96 is field 12 varint. A field seen
                // twice keeps its later value.
                int tag = input.readTag();
                switch (tag) {
                    // readTag yields 0 at the end of input, which ends a normal parse.
                    case 0:
                        return this;
                    case 10:
                        setPayload(input.readBytes());
                        break;
                    case 16:
                        setChannel(input.readUInt32());
                        break;
                    case 24:
                        setSequence(input.readUInt32());
                        break;
                    case 32:
                        setFlags(input.readUInt32());
                        break;
                    case 40:
                        setEnabled(input.readBool());
                        break;
                    case 50:
                        setAttachment(input.readBytes());
                        break;
                    case 56:
                        setLimit(input.readUInt32());
                        break;
                    case 66:
                        setExtra(input.readBytes());
                        break;
                    case 96:
                        setTimeout(input.readUInt32());
                        break;
                    default:
                        // Unknown tags go to parseUnknownField. When it returns false, the loop
                        // returns the message as filled so far instead of throwing.
                        if (!parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Marks field 1 present regardless of the value, so even a zero-length byte string is then
         * written, as a tag and a zero length.
         */
        public CommunicationData$ChatReq setPayload(ByteStringMicro value) {
            this.hasPayload_ = true;
            this.payload = value;
            return this;
        }

        public CommunicationData$ChatReq setChannel(int value) {
            this.hasChannel = true;
            this.channel = value;
            return this;
        }

        public CommunicationData$ChatReq setSequence(int value) {
            this.hasSequence = true;
            this.sequence = value;
            return this;
        }

        public CommunicationData$ChatReq setFlags(int value) {
            this.hasFlags = true;
            this.flags = value;
            return this;
        }

        /**
         * Once set, false is also sent explicitly, whereas an unset flag sends nothing.
         */
        public CommunicationData$ChatReq setEnabled(boolean value) {
            this.hasEnabled = true;
            this.enabled = value;
            return this;
        }

        public CommunicationData$ChatReq setAttachment(ByteStringMicro value) {
            this.hasAttachment = true;
            this.attachment = value;
            return this;
        }

        public CommunicationData$ChatReq setLimit(int value) {
            this.hasLimit = true;
            this.limit = value;
            return this;
        }

        public CommunicationData$ChatReq setExtra(ByteStringMicro value) {
            this.hasExtra = true;
            this.extra = value;
            return this;
        }

        /**
         * Timeout is field 12; this message uses no field numbers from 9 to 11.
         */
        public CommunicationData$ChatReq setTimeout(int value) {
            this.hasTimeout = true;
            this.timeout = value;
            return this;
        }
    }
