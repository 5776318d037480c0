/*
 * Wraps up to nine optional sub-request messages, each under its own field number, into one
 * protobuf micro envelope. Setters reject null and raise a has-flag. getSerializedSize and writeTo
 * walk the set fields in the same ascending field order and nest each sub-message behind a length
 * prefix. mergeFrom decodes each known tag into a freshly built sub-message, so a field seen twice
 * keeps only the last one. The code places no limit on how many fields are set together.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$Request extends MessageMicro {
    /**
     * The constructor sets this to -1, meaning no size has been computed; only getSerializedSize
     * updates it, and the setters never do.
     */
    private int cachedSize;
    private boolean hasChat;
    private boolean hasEx1QueryUserStatus;
    private boolean hasInfo;
    private boolean hasInitLogin;
    private boolean hasLogin;
    private boolean hasLogout;
    private boolean hasMultiInfos;
    private boolean hasService;
    private boolean hasUpdateProperty;
    /**
     * Each reference pairs with the has-flag of the same name above; it stays null until its
     * setter runs, so a getter returns null for an unset field.
     */
    private CommunicationData$LoginReq login;
    private CommunicationData$ChatReq chat;
    private CommunicationData$GetInfoReq info;
    private CommunicationData$LogoutReq logout;
    private CommunicationData$InitLoginReq initLogin;
    private CommunicationData$Service_Req service;
    private CommunicationData$Ex1QueryUserStatusReq ex1QueryUserStatus;
    private CommunicationData$GetMultiInfosReq multiInfos;
    private CommunicationData$UpdatePropertyReq updateProperty;

    public CommunicationData$Request() {
        this.login = null;
        this.chat = null;
        this.info = null;
        this.logout = null;
        this.initLogin = null;
        this.service = null;
        this.ex1QueryUserStatus = null;
        this.multiInfos = null;
        this.updateProperty = null;
        this.cachedSize = -1;
    }

    @Override
    public int getCachedSize() {
        if (this.cachedSize < 0) {
            this.getSerializedSize();
        }
        return this.cachedSize;
    }

    public CommunicationData$ChatReq getChat() {
        return this.chat;
    }

    public CommunicationData$Ex1QueryUserStatusReq getEx1QueryUserStatus() {
        return this.ex1QueryUserStatus;
    }

    public CommunicationData$GetInfoReq getInfo() {
        return this.info;
    }

    public CommunicationData$GetMultiInfosReq getMultiInfos() {
        return this.multiInfos;
    }

    public CommunicationData$InitLoginReq getInitLogin() {
        return this.initLogin;
    }

    public CommunicationData$LoginReq getLogin() {
        return this.login;
    }

    public CommunicationData$LogoutReq getLogout() {
        return this.logout;
    }

    /**
     * Sums the tagged, length-prefixed size of every set sub-message. In the micro runtime
     * computeMessageSize asks each sub-message for its own serialized size, which also refreshes
     * that sub-message's cache for writeTo to use.
     */
    @Override
    public int getSerializedSize() {
        int size = 0;
        if (this.hasLogin()) {
            size = 0 + CodedOutputStreamMicro.computeMessageSize(2, this.getLogin());
        }

        if (this.hasChat()) {
            size += CodedOutputStreamMicro.computeMessageSize(3, this.getChat());
        }

        if (this.hasInfo()) {
            size += CodedOutputStreamMicro.computeMessageSize(5, this.getInfo());
        }

        if (this.hasLogout()) {
            size += CodedOutputStreamMicro.computeMessageSize(6, this.getLogout());
        }

        if (this.hasInitLogin()) {
            size += CodedOutputStreamMicro.computeMessageSize(9, this.getInitLogin());
        }

        if (this.hasService()) {
            size += CodedOutputStreamMicro.computeMessageSize(11, this.getService());
        }

        if (this.hasEx1QueryUserStatus()) {
            size += CodedOutputStreamMicro.computeMessageSize(12, this.getEx1QueryUserStatus());
        }

        if (this.hasMultiInfos()) {
            // Fields 100 and 101 need a two-byte tag varint, because 100 shifted left by three is
            // 800, above the one-byte limit of 127.
            size += CodedOutputStreamMicro.computeMessageSize(100, this.getMultiInfos());
        }

        if (this.hasUpdateProperty()) {
            size += CodedOutputStreamMicro.computeMessageSize(101, this.getUpdateProperty());
        }

        // Caching lets getCachedSize skip this walk; an envelope with no fields set caches 0.
        this.cachedSize = size;
        return size;
    }

    public CommunicationData$Service_Req getService() {
        return this.service;
    }

    public CommunicationData$UpdatePropertyReq getUpdateProperty() {
        return this.updateProperty;
    }

    public boolean hasChat() {
        return this.hasChat;
    }

    public boolean hasEx1QueryUserStatus() {
        return this.hasEx1QueryUserStatus;
    }

    public boolean hasInfo() {
        return this.hasInfo;
    }

    public boolean hasMultiInfos() {
        return this.hasMultiInfos;
    }

    @Override
    public CommunicationData$Request mergeFrom(CodedInputStreamMicro input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Every known tag is the field number shifted left by three plus wire type 2
            // (length-delimited): 18 is field 2, 26 field 3, 42 field 5, 50 field 6, 74 field 9,
            // 90 field 11 and 98 field 12.
            switch (tag) {
                case 0:
                    return this;
                case 18: {
                    // readMessage reads the length prefix and limits parsing of the new
                    // sub-message to those bytes. The result then replaces any earlier value for
                    // the field instead of merging into it.
                    CommunicationData$LoginReq req = new CommunicationData$LoginReq();
                    input.readMessage(req);
                    this.setLogin(req);
                    break;
                }
                case 26: {
                    CommunicationData$ChatReq req = new CommunicationData$ChatReq();
                    input.readMessage(req);
                    this.setChat(req);
                    break;
                }
                case 42: {
                    CommunicationData$GetInfoReq req = new CommunicationData$GetInfoReq();
                    input.readMessage(req);
                    this.setInfo(req);
                    break;
                }
                case 50: {
                    CommunicationData$LogoutReq req = new CommunicationData$LogoutReq();
                    input.readMessage(req);
                    this.setLogout(req);
                    break;
                }
                case 74: {
                    CommunicationData$InitLoginReq req = new CommunicationData$InitLoginReq();
                    input.readMessage(req);
                    this.setInitLogin(req);
                    break;
                }
                case 90: {
                    CommunicationData$Service_Req req = new CommunicationData$Service_Req();
                    input.readMessage(req);
                    this.setService(req);
                    break;
                }
                case 98: {
                    CommunicationData$Ex1QueryUserStatusReq req = new CommunicationData$Ex1QueryUserStatusReq();
                    input.readMessage(req);
                    this.setEx1QueryUserStatus(req);
                    break;
                }
                // 802 and 810 decode to fields 100 and 101, since 100 × 8 + 2 = 802 and 101 × 8 +
                // 2 = 810.
                case 802: {
                    CommunicationData$GetMultiInfosReq req = new CommunicationData$GetMultiInfosReq();
                    input.readMessage(req);
                    this.setMultiInfos(req);
                    break;
                }
                case 810: {
                    CommunicationData$UpdatePropertyReq req = new CommunicationData$UpdatePropertyReq();
                    input.readMessage(req);
                    this.setUpdateProperty(req);
                    break;
                }
                // Unknown fields are skipped; a false result from parseUnknownField ends parsing
                // early and keeps what was read.
                default:
                    if (!this.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public boolean hasInitLogin() {
        return this.hasInitLogin;
    }

    public boolean hasLogin() {
        return this.hasLogin;
    }

    public boolean hasLogout() {
        return this.hasLogout;
    }

    public boolean hasService() {
        return this.hasService;
    }

    public boolean hasUpdateProperty() {
        return this.hasUpdateProperty;
    }

    /**
     * Null is rejected before any state changes, so a failed call leaves both the flag and the
     * previous value in place.
     */
    public CommunicationData$Request setChat(CommunicationData$ChatReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasChat = true;
            this.chat = value;
            return this;
        }
    }

    public CommunicationData$Request setEx1QueryUserStatus(CommunicationData$Ex1QueryUserStatusReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasEx1QueryUserStatus = true;
            this.ex1QueryUserStatus = value;
            return this;
        }
    }

    public CommunicationData$Request setInfo(CommunicationData$GetInfoReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasInfo = true;
            this.info = value;
            return this;
        }
    }

    public CommunicationData$Request setInitLogin(CommunicationData$InitLoginReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasInitLogin = true;
            this.initLogin = value;
            return this;
        }
    }

    /**
     * Stores the caller's object itself, so later changes to it show up in this envelope's
     * encoding; the cached size is not reset.
     */
    public CommunicationData$Request setLogin(CommunicationData$LoginReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasLogin = true;
            this.login = value;
            return this;
        }
    }

    public CommunicationData$Request setLogout(CommunicationData$LogoutReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasLogout = true;
            this.logout = value;
            return this;
        }
    }

    public CommunicationData$Request setMultiInfos(CommunicationData$GetMultiInfosReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasMultiInfos = true;
            this.multiInfos = value;
            return this;
        }
    }

    public CommunicationData$Request setService(CommunicationData$Service_Req value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasService = true;
            this.service = value;
            return this;
        }
    }

    public CommunicationData$Request setUpdateProperty(CommunicationData$UpdatePropertyReq value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            this.hasUpdateProperty = true;
            this.updateProperty = value;
            return this;
        }
    }

    /**
     * Must see the same set fields, in the same order, as getSerializedSize. In the micro runtime
     * each nested length written here comes from the sub-message's cached size, so call
     * getSerializedSize first whenever any field has changed.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (this.hasLogin()) {
            output.writeMessage(2, this.getLogin());
        }

        if (this.hasChat()) {
            output.writeMessage(3, this.getChat());
        }

        if (this.hasInfo()) {
            output.writeMessage(5, this.getInfo());
        }

        if (this.hasLogout()) {
            output.writeMessage(6, this.getLogout());
        }

        if (this.hasInitLogin()) {
            output.writeMessage(9, this.getInitLogin());
        }

        if (this.hasService()) {
            output.writeMessage(11, this.getService());
        }

        if (this.hasEx1QueryUserStatus()) {
            output.writeMessage(12, this.getEx1QueryUserStatus());
        }

        if (this.hasMultiInfos()) {
            // Fields 100 and 101 come last, which keeps the output in ascending field order,
            // matching getSerializedSize.
            output.writeMessage(100, this.getMultiInfos());
        }

        if (this.hasUpdateProperty()) {
            output.writeMessage(101, this.getUpdateProperty());
        }

    }
}
