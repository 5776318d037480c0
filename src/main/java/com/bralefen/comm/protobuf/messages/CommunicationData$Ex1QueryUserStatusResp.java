/*
 * Wraps a repeated list of CommunicationData$RespEQ1User messages as field 1 and converts it to
 * and from protobuf wire format. addUser appends, and readFrom calls it once per tag-10 entry, so
 * elements keep wire order. getSerializedSize and writeTo iterate the same list in the same order,
 * each element becoming a separate length-delimited field-1 entry. An empty list writes nothing.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommunicationData$Ex1QueryUserStatusResp extends MessageMicro {
        /**
         * Starts as the shared immutable empty list; the first addUser call replaces it with an
         * ArrayList so that adds succeed.
         */
        private List<CommunicationData$RespEQ1User> users = Collections.emptyList();
        private int cachedSize = -1;

        public List<CommunicationData$RespEQ1User> getUsers() {
            return this.users;
        }

        public CommunicationData$Ex1QueryUserStatusResp addUser(CommunicationData$RespEQ1User value) {
            if (value != null) {
                if (this.users.isEmpty()) {
                    this.users = new ArrayList();
                }
                this.users.add(value);
                return this;
            }
            // Reached only for a null argument; the list is left unchanged.
            throw new NullPointerException();
        }

        public int getUserCount() {
            // Counts the entries in the current list, 0 before any add.
            return this.users.size();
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
            for (CommunicationData$RespEQ1User element : getUsers()) {
                // Example: two elements of 4 and 130 bytes cost (1+1+4) + (1+2+130) = 139 bytes,
                // because a length of 130 needs two varint bytes.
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
            // Writes elements in list order, each as its own field-1 entry rather than as one
            // packed block.
            for (CommunicationData$RespEQ1User element : getUsers()) {
                output.writeMessage(1, element);
            }
        }

        public CommunicationData$Ex1QueryUserStatusResp readFrom(CodedInputStreamMicro input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    CommunicationData$RespEQ1User element = new CommunicationData$RespEQ1User();
                    // Each tag-10 entry yields a fresh element, so duplicate entries on the wire
                    // become separate list items.
                    input.readMessage(element);
                    addUser(element);
                } else if (!parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
