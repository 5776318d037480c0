/*
 * Describes a user through eight optional fields numbered 1 to 8 in protobuf micro encoding: id,
 * nickname, gender, avatar URL, level, city, region and status. Each setter records a value and
 * raises its has-flag. getSerializedSize and writeTo visit the set fields in ascending number
 * order. mergeFrom reads tags until the input ends, and a later occurrence of a field overwrites
 * an earlier one. getCachedSize reuses the length from the last getSerializedSize call.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$RespEQ1User extends MessageMicro {
    /**
     * -1 means the size has not been computed; no setter resets it, so recompute it after any
     * edit.
     */
    private int cachedSize = -1;
    private String userId = "";
    private String nickname = "";
    /**
     * Gender is the only signed int32 field; level and status use uint32 encoding.
     */
    private int gender = 0;
    private String avatarUrl = "";
    private int level = 0;
    private String city = "";
    private String region = "";
    private int status = 0;
    /**
     * Each has-flag is false until its setter runs and decides whether the field is sized and
     * written. Defaults such as "" or 0 are sent only when a setter has stored them explicitly.
     */
    private boolean hasAvatarUrl;
    private boolean hasCity;
    private boolean hasGender;
    private boolean hasLevel;
    private boolean hasUserId;
    private boolean hasNickname;
    private boolean hasRegion;
    private boolean hasStatus;

    @Override
    public int getCachedSize() {
        if (this.cachedSize < 0) {
            this.getSerializedSize();
        }

        return this.cachedSize;
    }

    public int getLevel() {
        return this.level;
    }

    public int getStatus() {
        return this.status;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getRegion() {
        return this.region;
    }

    public String getCity() {
        return this.city;
    }

    public int getGender() {
        return this.gender;
    }

    public String getNickname() {
        return this.nickname;
    }

    /**
     * Sizes only the fields whose has-flag is set, in the same order writeTo writes them.
     */
    @Override
    public int getSerializedSize() {
        int size = 0;
        if (this.hasUserId()) {
            size = 0 + CodedOutputStreamMicro.computeStringSize(1, this.getUserId());
        }

        if (this.hasNickname()) {
            size += CodedOutputStreamMicro.computeStringSize(2, this.getNickname());
        }

        // int32 encoding sign-extends negatives, so a negative gender costs ten varint bytes plus
        // a tag byte, while gender 2 costs two bytes in total.
        if (this.hasGender()) {
            size += CodedOutputStreamMicro.computeInt32Size(3, this.getGender());
        }

        if (this.hasAvatarUrl()) {
            size += CodedOutputStreamMicro.computeStringSize(4, this.getAvatarUrl());
        }

        // Example: level 150 takes two varint bytes plus a one-byte tag, three bytes in total.
        if (this.hasLevel()) {
            size += CodedOutputStreamMicro.computeUInt32Size(5, this.getLevel());
        }

        if (this.hasCity()) {
            size += CodedOutputStreamMicro.computeStringSize(6, this.getCity());
        }

        if (this.hasRegion()) {
            size += CodedOutputStreamMicro.computeStringSize(7, this.getRegion());
        }

        if (this.hasStatus()) {
            size += CodedOutputStreamMicro.computeUInt32Size(8, this.getStatus());
        }

        // An instance with no fields set caches 0 here.
        this.cachedSize = size;
        return size;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean hasLevel() {
        return this.hasLevel;
    }

    public boolean hasStatus() {
        return this.hasStatus;
    }

    public boolean hasAvatarUrl() {
        return this.hasAvatarUrl;
    }

    public boolean hasRegion() {
        return this.hasRegion;
    }

    public boolean hasCity() {
        return this.hasCity;
    }

    @Override
    public CommunicationData$RespEQ1User mergeFrom(CodedInputStreamMicro input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // A tag is the field number shifted left by three plus the wire type. Strings use type
            // 2, giving tags 10, 18, 34, 50 and 58 for fields 1, 2, 4, 6 and 7. Integers use type
            // 0, giving tags 24, 40 and 64 for fields 3, 5 and 8.
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.setUserId(input.readString());
                    break;
                case 18:
                    this.setNickname(input.readString());
                    break;
                case 24:
                    this.setGender(input.readInt32());
                    break;
                case 34:
                    this.setAvatarUrl(input.readString());
                    break;
                case 40:
                    // readUInt32 yields a Java int, so a level above 2147483647 arrives as a
                    // negative number.
                    this.setLevel(input.readUInt32());
                    break;
                case 50:
                    this.setCity(input.readString());
                    break;
                case 58:
                    this.setRegion(input.readString());
                    break;
                case 64:
                    this.setStatus(input.readUInt32());
                    break;
                default:
                    // An unknown field is skipped; a false result from parseUnknownField ends
                    // parsing and keeps what was read so far.
                    if (!this.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Accepts any int; a negative value is written as its unsigned 32-bit form, which takes five
     * varint bytes.
     */
    public CommunicationData$RespEQ1User setLevel(int value) {
        this.hasLevel = true;
        this.level = value;
        return this;
    }

    public CommunicationData$RespEQ1User setStatus(int value) {
        this.hasStatus = true;
        this.status = value;
        return this;
    }

    public CommunicationData$RespEQ1User setAvatarUrl(String value) {
        this.hasAvatarUrl = true;
        this.avatarUrl = value;
        return this;
    }

    public CommunicationData$RespEQ1User setRegion(String value) {
        this.hasRegion = true;
        this.region = value;
        return this;
    }

    public CommunicationData$RespEQ1User setCity(String value) {
        this.hasCity = true;
        this.city = value;
        return this;
    }

    public boolean hasGender() {
        return this.hasGender;
    }

    public boolean hasNickname() {
        return this.hasNickname;
    }

    public boolean hasUserId() {
        return this.hasUserId;
    }

    public CommunicationData$RespEQ1User setGender(int value) {
        this.hasGender = true;
        this.gender = value;
        return this;
    }

    /**
     * Output order and the has-flag checks mirror getSerializedSize, so the byte count written
     * equals the cached size as long as no setter ran in between.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (this.hasUserId()) {
            output.writeString(1, this.getUserId());
        }

        if (this.hasNickname()) {
            output.writeString(2, this.getNickname());
        }

        if (this.hasGender()) {
            output.writeInt32(3, this.getGender());
        }

        if (this.hasAvatarUrl()) {
            output.writeString(4, this.getAvatarUrl());
        }

        if (this.hasLevel()) {
            output.writeUInt32(5, this.getLevel());
        }

        if (this.hasCity()) {
            output.writeString(6, this.getCity());
        }

        if (this.hasRegion()) {
            output.writeString(7, this.getRegion());
        }

        if (this.hasStatus()) {
            output.writeUInt32(8, this.getStatus());
        }

    }

    /**
     * Setters return this so calls can chain, for example
     * setUserId(id).setNickname(name).setStatus(1).
     */
    public CommunicationData$RespEQ1User setNickname(String value) {
        this.hasNickname = true;
        this.nickname = value;
        return this;
    }

    public CommunicationData$RespEQ1User setUserId(String value) {
        this.hasUserId = true;
        this.userId = value;
        return this;
    }
}
