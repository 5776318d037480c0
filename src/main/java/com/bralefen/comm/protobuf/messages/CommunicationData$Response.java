/*
 * Encodes and decodes the Response envelope with the protobuf micro runtime. Each of the eight
 * optional embedded fields is held as a value plus a presence flag that only its setter turns on.
 * getSerializedSize adds up the encoded size of every present field and stores it in cachedSize,
 * which getCachedSize hands back. writeTo emits the present fields in ascending field number.
 * mergeFrom reads tags until the end of input and routes each known tag to a fresh message of that
 * field's type and its setter, while other tags are skipped.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * The answer envelope that Message carries as its response (field 7), the counterpart of Request:
 * an error (field 1) or the answer to one sub-request, each an embedded message under the field
 * number of its request: login 2, chat 3, info 5, logout 6, initLogin 9, ex1QueryUserStatus 12 and
 * multiInfos 100.
 * <p>
 * Protobuf type {@code Response}
 */
public final class CommunicationData$Response extends MessageMicro {
    /**
     * Presence flag for error; getError returns null until setError or mergeFrom has set it, so
     * test hasError before reading the value.
     */
    private boolean hasError;
    private CommunicationData$Error error = null;

    /**
     * <code>optional .Error error = 1;</code>
     */
    public boolean hasError() {
        return hasError;
    }

    public CommunicationData$Error getError() {
        return error;
    }

    /**
     * A null argument throws before any state changes, so it neither clears error nor flips
     * hasError; a second call simply replaces the held message.
     */
    public CommunicationData$Response setError(CommunicationData$Error value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasError = true;
        error = value;
        return this;
    }

    /**
     * Same flag-plus-value pair as error, for field 2; mergeFrom fills it when it reads tag 18.
     */
    private boolean hasLogin;
    private CommunicationData$LoginResp login = null;

    /**
     * <code>optional .LoginResp login = 2;</code>
     */
    public boolean hasLogin() {
        return hasLogin;
    }

    public CommunicationData$LoginResp getLogin() {
        return login;
    }

    public CommunicationData$Response setLogin(CommunicationData$LoginResp value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasLogin = true;
        login = value;
        return this;
    }

    /**
     * Field 3, which arrives on the wire under tag 26.
     */
    private boolean hasChat;
    private CommunicationData$ChatResp chat = null;

    /**
     * <code>optional .ChatResp chat = 3;</code>
     */
    public boolean hasChat() {
        return hasChat;
    }

    public CommunicationData$ChatResp getChat() {
        return chat;
    }

    public CommunicationData$Response setChat(CommunicationData$ChatResp value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasChat = true;
        chat = value;
        return this;
    }

    /**
     * Field 5, tag 42; field numbers 4, 7, 8, 10 and 11 have no member here, so their tags fall
     * through to parseUnknownField.
     */
    private boolean hasInfo;
    private CommunicationData$GetInfoResp info = null;

    /**
     * <code>optional .GetInfoResp info = 5;</code>
     */
    public boolean hasInfo() {
        return hasInfo;
    }

    public CommunicationData$GetInfoResp getInfo() {
        return info;
    }

    public CommunicationData$Response setInfo(CommunicationData$GetInfoResp value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasInfo = true;
        info = value;
        return this;
    }

    /**
     * Field 6, tag 50.
     */
    private boolean hasLogout;
    private CommunicationData$LogoutResp logout = null;

    /**
     * <code>optional .LogoutResp logout = 6;</code>
     */
    public boolean hasLogout() {
        return hasLogout;
    }

    public CommunicationData$LogoutResp getLogout() {
        return logout;
    }

    public CommunicationData$Response setLogout(CommunicationData$LogoutResp value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasLogout = true;
        logout = value;
        return this;
    }

    /**
     * Field 9, tag 74.
     */
    private boolean hasInitLogin;
    private CommunicationData$InitLoginResp initLogin = null;

    /**
     * <code>optional .InitLoginResp initLogin = 9;</code>
     */
    public boolean hasInitLogin() {
        return hasInitLogin;
    }

    public CommunicationData$InitLoginResp getInitLogin() {
        return initLogin;
    }

    public CommunicationData$Response setInitLogin(CommunicationData$InitLoginResp value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasInitLogin = true;
        initLogin = value;
        return this;
    }

    /**
     * Field 12, tag 98.
     */
    private boolean hasEx1QueryUserStatus;
    private CommunicationData$Ex1QueryUserStatusResp ex1QueryUserStatus = null;

    /**
     * <code>optional .Ex1QueryUserStatusResp ex1QueryUserStatus = 12;</code>
     */
    public boolean hasEx1QueryUserStatus() {
        return hasEx1QueryUserStatus;
    }

    public CommunicationData$Ex1QueryUserStatusResp getEx1QueryUserStatus() {
        return ex1QueryUserStatus;
    }

    public CommunicationData$Response setEx1QueryUserStatus(CommunicationData$Ex1QueryUserStatusResp value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasEx1QueryUserStatus = true;
        ex1QueryUserStatus = value;
        return this;
    }

    /**
     * Field 100, tag 802, which needs two bytes as a varint because it exceeds 127.
     */
    private boolean hasMultiInfos;
    private CommunicationData$GetMultiInfosResp multiInfos = null;

    /**
     * <code>optional .GetMultiInfosResp multiInfos = 100;</code>
     */
    public boolean hasMultiInfos() {
        return hasMultiInfos;
    }

    public CommunicationData$GetMultiInfosResp getMultiInfos() {
        return multiInfos;
    }

    public CommunicationData$Response setMultiInfos(CommunicationData$GetMultiInfosResp value) {
        if (value == null) {
            throw new NullPointerException();
        }
        hasMultiInfos = true;
        multiInfos = value;
        return this;
    }

    /**
     * The value -1 means not yet computed; getSerializedSize overwrites it on every call and the
     * setters leave it alone, so it holds the size as of the last getSerializedSize call.
     */
    private int cachedSize = -1;

    @Override
    public int getCachedSize() {
        // Computes lazily on first use; getSerializedSize stores its result in cachedSize as a
        // side effect.
        if (cachedSize < 0) {
            getSerializedSize();
        }
        return cachedSize;
    }

    @Override
    public int getSerializedSize() {
        // Each present field costs its tag, a length varint and the nested message's own bytes, as
        // computeMessageSize adds them; absent fields add nothing, so an empty Response has size
        // 0.
        int size = 0;
        if (hasError()) {
            size += CodedOutputStreamMicro.computeMessageSize(1, getError());
        }
        if (hasLogin()) {
            size += CodedOutputStreamMicro.computeMessageSize(2, getLogin());
        }
        if (hasChat()) {
            size += CodedOutputStreamMicro.computeMessageSize(3, getChat());
        }
        if (hasInfo()) {
            size += CodedOutputStreamMicro.computeMessageSize(5, getInfo());
        }
        if (hasLogout()) {
            size += CodedOutputStreamMicro.computeMessageSize(6, getLogout());
        }
        if (hasInitLogin()) {
            size += CodedOutputStreamMicro.computeMessageSize(9, getInitLogin());
        }
        if (hasEx1QueryUserStatus()) {
            size += CodedOutputStreamMicro.computeMessageSize(12, getEx1QueryUserStatus());
        }
        if (hasMultiInfos()) {
            size += CodedOutputStreamMicro.computeMessageSize(100, getMultiInfos());
        }
        cachedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        // Writes under the same conditions and in the same order that getSerializedSize counts, so
        // the bytes written match the cached size; each writeMessage emits the tag and a length
        // prefix before the nested message.
        if (hasError()) {
            output.writeMessage(1, getError());
        }
        if (hasLogin()) {
            output.writeMessage(2, getLogin());
        }
        if (hasChat()) {
            output.writeMessage(3, getChat());
        }
        if (hasInfo()) {
            output.writeMessage(5, getInfo());
        }
        if (hasLogout()) {
            output.writeMessage(6, getLogout());
        }
        if (hasInitLogin()) {
            output.writeMessage(9, getInitLogin());
        }
        if (hasEx1QueryUserStatus()) {
            output.writeMessage(12, getEx1QueryUserStatus());
        }
        if (hasMultiInfos()) {
            output.writeMessage(100, getMultiInfos());
        }
    }

    @Override
    public CommunicationData$Response mergeFrom(CodedInputStreamMicro input) throws IOException {
        // One field per pass: each tag is the field number shifted left three bits with wire type
        // 2 (length-delimited) in the low bits, so field 1 reads as 10 and field 100 as 802.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag yields 0 at the end of the input, which ends the message.
                case 0:
                    return this;
                case 10: {
                    // A fresh message per occurrence: if the field appears twice, the later one
                    // replaces the earlier through the setter instead of being merged into it.
                    CommunicationData$Error value = new CommunicationData$Error();
                    input.readMessage(value);
                    setError(value);
                    break;
                }
                case 18: {
                    CommunicationData$LoginResp value = new CommunicationData$LoginResp();
                    input.readMessage(value);
                    setLogin(value);
                    break;
                }
                case 26: {
                    CommunicationData$ChatResp value = new CommunicationData$ChatResp();
                    input.readMessage(value);
                    setChat(value);
                    break;
                }
                case 42: {
                    CommunicationData$GetInfoResp value = new CommunicationData$GetInfoResp();
                    input.readMessage(value);
                    setInfo(value);
                    break;
                }
                case 50: {
                    CommunicationData$LogoutResp value = new CommunicationData$LogoutResp();
                    input.readMessage(value);
                    setLogout(value);
                    break;
                }
                case 74: {
                    CommunicationData$InitLoginResp value = new CommunicationData$InitLoginResp();
                    input.readMessage(value);
                    setInitLogin(value);
                    break;
                }
                case 98: {
                    CommunicationData$Ex1QueryUserStatusResp value = new CommunicationData$Ex1QueryUserStatusResp();
                    input.readMessage(value);
                    setEx1QueryUserStatus(value);
                    break;
                }
                case 802: {
                    CommunicationData$GetMultiInfosResp value = new CommunicationData$GetMultiInfosResp();
                    input.readMessage(value);
                    setMultiInfos(value);
                    break;
                }
                // Any other tag, including a known field number with another wire type, goes to
                // parseUnknownField, which skips it; a false return (an end-group tag) stops
                // parsing and returns what has been read so far.
                default:
                    if (!parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
