/*
 * Encodes a response with an optional string name (field 1), a repeated list of
 * CommunicationData$Info submessages (field 2), an optional signed 64-bit number (field 3) and
 * optional raw bytes (field 4). The scalar fields use presence flags set by their setters. The
 * list has none and is written as one field-2 entry per element. getSerializedSize and writeTo go
 * through the fields in the same order under the same conditions, and readFrom merges input into
 * this instance, appending list items and overwriting scalars.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommunicationData$GetInfoResp extends MessageMicro {
        private String name = "";
        private boolean hasName = false;
        /**
         * The shared immutable empty list stays in place until the first addInfo call replaces it
         * with an ArrayList; getInfos hands out this same list object.
         */
        private List<CommunicationData$Info> infos = Collections.emptyList();
        private long timestamp = 0;
        private boolean hasTimestamp = false;
        private ByteStringMicro payload = ByteStringMicro.EMPTY;
        private boolean hasPayload = false;
        private int cachedSize = -1;

        public boolean hasName() {
            return this.hasName;
        }

        public String getName() {
            return this.name;
        }

        public List<CommunicationData$Info> getInfos() {
            return this.infos;
        }

        /**
         * Throws NullPointerException for null before any change to the list.
         */
        public CommunicationData$GetInfoResp addInfo(CommunicationData$Info value) {
            if (value != null) {
                if (this.infos.isEmpty()) {
                    this.infos = new ArrayList();
                }
                this.infos.add(value);
                return this;
            }
            throw new NullPointerException();
        }

        public boolean hasTimestamp() {
            return this.hasTimestamp;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public boolean hasPayload() {
            return this.hasPayload;
        }

        public ByteStringMicro getPayload() {
            return this.payload;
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
            if (hasName()) {
                // Example: a name of 4 ASCII characters plus one Info of 10 bytes gives (1+1+4) +
                // (1+1+10) = 18 bytes.
                size = 0 + CodedOutputStreamMicro.computeStringSize(1, getName());
            }
            for (CommunicationData$Info element : getInfos()) {
                size += CodedOutputStreamMicro.computeMessageSize(2, element);
            }
            if (hasTimestamp()) {
                // Int64 varint: a negative timestamp costs 10 bytes plus its tag.
                size += CodedOutputStreamMicro.computeInt64Size(3, getTimestamp());
            }
            if (hasPayload()) {
                size += CodedOutputStreamMicro.computeBytesSize(4, getPayload());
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
            if (hasName()) {
                output.writeString(1, getName());
            }
            // Info entries are written between the name and the timestamp to keep ascending field
            // order; the same placement in getSerializedSize keeps the size in step.
            for (CommunicationData$Info element : getInfos()) {
                output.writeMessage(2, element);
            }
            if (hasTimestamp()) {
                output.writeInt64(3, getTimestamp());
            }
            if (hasPayload()) {
                output.writeBytes(4, getPayload());
            }
        }

        public CommunicationData$GetInfoResp readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    setName(input.readString());
                } else if (tag == 18) {
                    // Tag 18 starts an Info entry: a fresh instance is filled from the
                    // length-delimited bytes and then appended, so repeated entries accumulate
                    // rather than replace each other.
                    CommunicationData$Info element = new CommunicationData$Info();
                    input.readMessage(element);
                    addInfo(element);
                } else if (tag == 24) {
                    // Tags 24 and 34 are field 3 as a varint and field 4 as length-delimited
                    // bytes; a later occurrence overwrites an earlier one.
                    setTimestamp(input.readInt64());
                } else if (tag == 34) {
                    setPayload(input.readBytes());
                } else if (!parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Marks field 1 present and stores the given reference; from then on the name is written
         * even if the string has no characters.
         */
        public CommunicationData$GetInfoResp setName(String value) {
            this.hasName = true;
            this.name = value;
            return this;
        }

        public CommunicationData$GetInfoResp setTimestamp(long value) {
            this.hasTimestamp = true;
            this.timestamp = value;
            return this;
        }

        /**
         * Marks field 4 present regardless of the byte string's length, so the payload is then
         * written with its length prefix.
         */
        public CommunicationData$GetInfoResp setPayload(ByteStringMicro value) {
            this.hasPayload = true;
            this.payload = value;
            return this;
        }
    }
