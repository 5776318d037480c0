/*
 * Wraps a repeated list of CommunicationData$ReqEQ1User messages as field 1 and converts it to and
 * from protobuf wire format. Each element is sized and written as its own length-delimited
 * submessage. readFrom parses each tag-10 entry into a new element and appends it, so the list
 * keeps wire order. There is no presence flag, and an empty list simply writes nothing.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommunicationData$Ex1QueryUserStatusReq extends MessageMicro {
        /**
         * Starts as the shared immutable empty list. addUser swaps in an ArrayList on the first
         * add, because adding to the empty list would throw.
         */
        private List<CommunicationData$ReqEQ1User> users = Collections.emptyList();
        private int cachedSize = -1;

        public List<CommunicationData$ReqEQ1User> getUsers() {
            return this.users;
        }

        /**
         * Rejects null with NullPointerException before touching the list.
         */
        public CommunicationData$Ex1QueryUserStatusReq addUser(CommunicationData$ReqEQ1User value) {
            if (value != null) {
                if (this.users.isEmpty()) {
                    this.users = new ArrayList();
                }
                this.users.add(value);
                return this;
            }
            throw new NullPointerException();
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
            for (CommunicationData$ReqEQ1User element : getUsers()) {
                // Each entry costs its tag byte, a length varint and the element's own serialized
                // size.
                size += CodedOutputStreamMicro.computeMessageSize(1, element);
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
            for (CommunicationData$ReqEQ1User element : getUsers()) {
                output.writeMessage(1, element);
            }
        }

        public CommunicationData$Ex1QueryUserStatusReq readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    CommunicationData$ReqEQ1User element = new CommunicationData$ReqEQ1User();
                    // readMessage reads the length prefix and fills the new element from that many
                    // bytes before it is appended.
                    input.readMessage(element);
                    addUser(element);
                } else if (!parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
