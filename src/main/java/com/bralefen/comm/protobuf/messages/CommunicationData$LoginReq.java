/*
 * Holds a login request message of ten optional fields, numbered 1 to 10, and converts it to and
 * from protobuf wire format through the micro runtime. Every setter raises a has flag alongside
 * the value, and mergeFromStream routes each tag to the matching setter. getSerializedSize and
 * writeTo both walk the fields in number order and include only flagged ones. Getters return the
 * stored value whether or not its flag is set, so the initial values of timeoutMs_ and retryCount_
 * show through getters without reaching the wire.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$LoginReq extends MessageMicro
{
	private boolean hasAccount;
	private String account_ = "";
	private boolean hasPlatform;
	private int platform_ = 0;
	private boolean hasVersion;
	private String version_ = "";
	private boolean hasToken;
	private ByteStringMicro token_ = ByteStringMicro.EMPTY;
	private boolean hasTimeoutMs;
	/**
	 * Returned by getTimeoutMs until set, but serialized only once hasTimeoutMs is true.
	 */
	private int timeoutMs_ = 2000;
	private boolean hasRetryCount;
	/**
	 * Same rule as timeoutMs_: 300 is visible through getRetryCount yet encoded only after
	 * setRetryCount or a parsed field 6.
	 */
	private int retryCount_ = 300;
	private boolean hasChannel;
	private String channel_ = "";
	private boolean hasPassword;
	private String password_ = "";
	private boolean hasSessionKey;
	private String sessionKey_ = "";
	private boolean hasAutoLogin;
	private boolean autoLogin_ = false;
	/**
	 * -1 until getSerializedSize first runs; each later call to it replaces the value.
	 */
	private int cachedSize = -1;

	public CommunicationData$LoginReq setAutoLogin(boolean value)
	{
		this.hasAutoLogin = true;
		this.autoLogin_ = value;
		return this;
	}

	public CommunicationData$LoginReq setPassword(String value)
	{
		this.hasPassword = true;
		this.password_ = value;
		return this;
	}

	public CommunicationData$LoginReq setToken(ByteStringMicro value)
	{
		this.hasToken = true;
		this.token_ = value;
		return this;
	}

	public CommunicationData$LoginReq setVersion(String value)
	{
		this.hasVersion = true;
		this.version_ = value;
		return this;
	}

	public CommunicationData$LoginReq setSessionKey(String value)
	{
		this.hasSessionKey = true;
		this.sessionKey_ = value;
		return this;
	}

	public int getTimeoutMs()
	{
		return this.timeoutMs_;
	}

	public String getChannel()
	{
		return this.channel_;
	}

	public int getRetryCount()
	{
		return this.retryCount_;
	}

	public String getAccount()
	{
		return this.account_;
	}

	public int getPlatform()
	{
		return this.platform_;
	}

	public boolean isAutoLogin()
	{
		return this.autoLogin_;
	}

	public String getPassword()
	{
		return this.password_;
	}

	@Override
	public int getCachedSize()
	{
		if (this.cachedSize < 0) {
			getSerializedSize();
		}

		return this.cachedSize;
	}

	@Override
	public int getSerializedSize()
	{
		int i = 0;

		if (hasAccount()) {
			i += CodedOutputStreamMicro.computeStringSize(1, getAccount());
		}
		if (hasPlatform()) {
			// Platform is encoded as an unsigned 32-bit varint, so a value of 3 costs 1 tag byte +
			// 1 value byte = 2.
			i += CodedOutputStreamMicro.computeUInt32Size(2, getPlatform());
		}
		if (hasVersion()) {
			i += CodedOutputStreamMicro.computeStringSize(3, getVersion());
		}
		if (hasToken()) {
			i += CodedOutputStreamMicro.computeBytesSize(4, getToken());
		}
		if (hasTimeoutMs()) {
			// A timeoutMs of 2000 needs a 2-byte varint, since 2000 is at least 128 and below
			// 16384, so with the tag byte this adds 3.
			i += CodedOutputStreamMicro.computeUInt32Size(5, getTimeoutMs());
		}
		if (hasRetryCount()) {
			i += CodedOutputStreamMicro.computeUInt32Size(6, getRetryCount());
		}
		if (hasChannel()) {
			i += CodedOutputStreamMicro.computeStringSize(7, getChannel());
		}
		if (hasPassword()) {
			i += CodedOutputStreamMicro.computeStringSize(8, getPassword());
		}
		if (hasSessionKey()) {
			i += CodedOutputStreamMicro.computeStringSize(9, getSessionKey());
		}
		if (hasAutoLogin()) {
			// A bool encodes as one tag byte plus one value byte, so this adds 2.
			i += CodedOutputStreamMicro.computeBoolSize(10, isAutoLogin());
		}
		this.cachedSize = i;
		return i;
	}

	public ByteStringMicro getToken()
	{
		return this.token_;
	}

	public String getVersion()
	{
		return this.version_;
	}

	public String getSessionKey()
	{
		return this.sessionKey_;
	}

	public boolean hasTimeoutMs() {
		return this.hasTimeoutMs;
	}

	public boolean hasChannel() {
		return this.hasChannel;
	}

	public boolean hasRetryCount() {
		return this.hasRetryCount;
	}

	@Override
	public MessageMicro mergeFrom(CodedInputStreamMicro input)
			throws IOException
	{
		return mergeFromStream(input);
	}

	public boolean hasAccount() {
		return this.hasAccount;
	}

	public boolean hasPlatform() {
		return this.hasPlatform;
	}

	public boolean hasAutoLogin() {
		return this.hasAutoLogin;
	}

	public boolean hasPassword() {
		return this.hasPassword;
	}

	public boolean hasToken() {
		return this.hasToken;
	}

	public boolean hasVersion() {
		return this.hasVersion;
	}

	public boolean hasSessionKey() {
		return this.hasSessionKey;
	}

	public CommunicationData$LoginReq mergeFromStream(CodedInputStreamMicro input)
			throws IOException
	{
		while (true)
		{
			// Tags follow (field << 3) | wire type: 16, 40, 48 and 80 are varint fields 2, 5, 6
			// and 10, and 10, 26, 34, 58, 66 and 74 are length-delimited fields 1, 3, 4, 7, 8 and
			// 9.
			int i = input.readTag();
			switch (i)
			{
				// readTag returns 0 at end of input, which ends the merge with the fields read so
				// far.
				case 0:
					return this;
				case 10:
					setAccount(input.readString());
					break;
				case 16:
					setPlatform(input.readUInt32());
					break;
				case 26:
					setVersion(input.readString());
					break;
				case 34:
					setToken(input.readBytes());
					break;
				case 40:
					setTimeoutMs(input.readUInt32());
					break;
				case 48:
					setRetryCount(input.readUInt32());
					break;
				case 58:
					setChannel(input.readString());
					break;
				case 66:
					setPassword(input.readString());
					break;
				case 74:
					setSessionKey(input.readString());
					break;
				case 80:
					setAutoLogin(input.readBool());
					break;
				default:
					// Unrecognized tags are skipped by parseUnknownField; when it returns false,
					// parsing stops and the message keeps what it has.
					if (!parseUnknownField(input, i))
						return this;
			}
		}
	}

	public CommunicationData$LoginReq setTimeoutMs(int value)
	{
		this.hasTimeoutMs = true;
		this.timeoutMs_ = value;
		return this;
	}

	public CommunicationData$LoginReq setChannel(String value)
	{
		this.hasChannel = true;
		this.channel_ = value;
		return this;
	}

	@Override
	public void writeTo(CodedOutputStreamMicro output)
			throws IOException
	{
		// Fields go out in ascending number order, the same order getSerializedSize counts them
		// in.
		if (hasAccount()) {
			output.writeString(1, getAccount());
		}
		if (hasPlatform()) {
			output.writeUInt32(2, getPlatform());
		}
		if (hasVersion()) {
			output.writeString(3, getVersion());
		}
		if (hasToken()) {
			output.writeBytes(4, getToken());
		}
		if (hasTimeoutMs()) {
			output.writeUInt32(5, getTimeoutMs());
		}
		if (hasRetryCount()) {
			output.writeUInt32(6, getRetryCount());
		}
		if (hasChannel()) {
			output.writeString(7, getChannel());
		}
		if (hasPassword()) {
			output.writeString(8, getPassword());
		}
		if (hasSessionKey()) {
			output.writeString(9, getSessionKey());
		}
		if (hasAutoLogin())
			output.writeBool(10, isAutoLogin());
	}

	public CommunicationData$LoginReq setRetryCount(int value)
	{
		this.hasRetryCount = true;
		this.retryCount_ = value;
		return this;
	}

	public CommunicationData$LoginReq setAccount(String value)
	{
		this.hasAccount = true;
		this.account_ = value;
		return this;
	}

	public CommunicationData$LoginReq setPlatform(int value)
	{
		this.hasPlatform = true;
		this.platform_ = value;
		return this;
	}
}
