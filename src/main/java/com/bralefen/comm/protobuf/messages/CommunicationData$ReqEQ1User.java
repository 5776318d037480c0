/*
 * Carries an optional account id, nickname and count as protobuf micro fields 1, 2 and 3. Each
 * setter stores a value and raises its has-flag. getSerializedSize and writeTo visit the same
 * fields in the same order and skip unset ones, so a message with nothing set encodes to zero
 * bytes. mergeFrom reads tags until the input ends, and getCachedSize reuses the last computed
 * length.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$ReqEQ1User extends MessageMicro {
    /**
     * Stays -1 until getSerializedSize runs; setters leave it unchanged, so call getSerializedSize
     * again after changing fields before trusting getCachedSize.
     */
    private int cachedSize = -1;
    private String accountId = "";
    private String nickname = "";
    private int count = 0;
    private boolean hasAccountId;
    private boolean hasNickname;
    private boolean hasCount;

    @Override
    public int getCachedSize() {
        if (this.cachedSize < 0) {
            this.getSerializedSize();
        }
        return this.cachedSize;
    }

    public int getCount() {
        return this.count;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public boolean hasCount() {
        return this.hasCount;
    }

    public boolean hasNickname() {
        return this.hasNickname;
    }

    public boolean hasAccountId() {
        return this.hasAccountId;
    }

    @Override
    public CommunicationData$ReqEQ1User mergeFrom(CodedInputStreamMicro input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // A tag is the field number shifted left by three plus the wire type: 10 and 18
                // are fields 1 and 2 as length-delimited strings, and 24 is field 3 as a varint.
                case 10:
                    this.setAccountId(input.readString());
                    break;
                case 18:
                    this.setNickname(input.readString());
                    break;
                case 24:
                    this.setCount(input.readUInt32());
                    break;
                // parseUnknownField skips the unrecognized field; a false result stops parsing
                // with the fields read so far.
                default:
                    if (!this.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Example: account id "abc" adds one tag byte, one length byte and three UTF-8 bytes, five in
     * total.
     */
    @Override
    public int getSerializedSize() {
        int size = 0;
        if (this.hasAccountId()) {
            size = 0 + CodedOutputStreamMicro.computeStringSize(1, this.getAccountId());
        }

        if (this.hasNickname()) {
            size += CodedOutputStreamMicro.computeStringSize(2, this.getNickname());
        }

        // Count uses unsigned varint sizing: 300 takes two varint bytes plus one tag byte, while a
        // negative int, read as unsigned 32-bit, takes five varint bytes.
        if (this.hasCount()) {
            size += CodedOutputStreamMicro.computeUInt32Size(3, this.getCount());
        }

        this.cachedSize = size;
        return size;
    }

    public CommunicationData$ReqEQ1User setCount(int value) {
        this.hasCount = true;
        this.count = value;
        return this;
    }

    public CommunicationData$ReqEQ1User setNickname(String value) {
        this.hasNickname = true;
        this.nickname = value;
        return this;
    }

    public CommunicationData$ReqEQ1User setAccountId(String value) {
        this.hasAccountId = true;
        this.accountId = value;
        return this;
    }

    /**
     * Writes fields in the same order that getSerializedSize sized them, so the byte count matches
     * a freshly computed size.
     */
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (this.hasAccountId()) {
            output.writeString(1, this.getAccountId());
        }

        if (this.hasNickname()) {
            output.writeString(2, this.getNickname());
        }

        if (this.hasCount()) {
            output.writeUInt32(3, this.getCount());
        }

    }
}
