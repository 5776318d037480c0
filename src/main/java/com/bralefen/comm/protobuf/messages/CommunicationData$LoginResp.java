/*
 * Holds a login response of five optional fields, an unsigned 32-bit code at field 1 followed by
 * four strings at fields 2 to 5, and reads and writes it in protobuf wire format. Setters and
 * parsing both raise the matching has flag, and only flagged fields are counted by
 * getSerializedSize and emitted by writeTo. The token here is a String, so it travels as
 * length-prefixed UTF-8.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$LoginResp extends MessageMicro
{
	private boolean hasCode;
	/**
	 * Reads as 0 until setCode runs or field 1 is parsed; hasCode tells those cases apart.
	 */
	private int code_ = 0;
	private boolean hasUserId;
	private String userId_ = "";
	private boolean hasToken;
	private String token_ = "";
	private boolean hasNickname;
	private String nickname_ = "";
	private boolean hasMessage;
	private String message_ = "";
	private int cachedSize = -1;

	public String getNickname()
	{
		return this.nickname_;
	}

	public String getMessage()
	{
		return this.message_;
	}

	public String getUserId()
	{
		return this.userId_;
	}

	public String getToken()
	{
		return this.token_;
	}

	public int getCode()
	{
		return this.code_;
	}

	public boolean hasNickname() {
		return this.hasNickname;
	}

	public boolean hasMessage() {
		return this.hasMessage;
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

		if (hasCode()) {
			// A code of 200 needs a 2-byte varint, so with its tag byte this adds 3; a code below
			// 128 adds 2.
			i += CodedOutputStreamMicro.computeUInt32Size(1, getCode());
		}
		if (hasUserId()) {
			i += CodedOutputStreamMicro.computeStringSize(2, getUserId());
		}
		if (hasToken()) {
			i += CodedOutputStreamMicro.computeStringSize(3, getToken());
		}
		if (hasNickname()) {
			i += CodedOutputStreamMicro.computeStringSize(4, getNickname());
		}
		if (hasMessage()) {
			i += CodedOutputStreamMicro.computeStringSize(5, getMessage());
		}
		// Stored so getCachedSize can return it later without recounting.
		this.cachedSize = i;
		return i;
	}

	public boolean hasUserId() {
		return this.hasUserId;
	}

	public boolean hasToken() {
		return this.hasToken;
	}

	public boolean hasCode() {
		return this.hasCode;
	}

	public CommunicationData$LoginResp mergeFromStream(CodedInputStreamMicro input)
			throws IOException
	{
		while (true)
		{
			int i = input.readTag();
			if (i == 0) {
				return this;
			}
			// Tag 8 is field 1 as a varint; 18, 26, 34 and 42 are fields 2 to 5 length-delimited.
			// A field seen twice keeps the later value, and unknown tags are skipped unless
			// parseUnknownField returns false.
			switch (i) {
				default:
					if (!parseUnknownField(input, i))
						return this;
					break;
				case 8:
					setCode(input.readUInt32());
					break;
				case 18:
					setUserId(input.readString());
					break;
				case 26:
					setToken(input.readString());
					break;
				case 34:
					setNickname(input.readString());
					break;
				case 42:
					setMessage(input.readString());
			}
		}
	}

	public CommunicationData$LoginResp setNickname(String value)
	{
		this.hasNickname = true;
		this.nickname_ = value;
		return this;
	}

	public CommunicationData$LoginResp setMessage(String value)
	{
		this.hasMessage = true;
		this.message_ = value;
		return this;
	}

	@Override
	public MessageMicro mergeFrom(CodedInputStreamMicro input)
			throws IOException
	{
		return mergeFromStream(input);
	}

	public CommunicationData$LoginResp setUserId(String value)
	{
		this.hasUserId = true;
		this.userId_ = value;
		return this;
	}

	public CommunicationData$LoginResp setToken(String value)
	{
		this.hasToken = true;
		this.token_ = value;
		return this;
	}

	public CommunicationData$LoginResp setCode(int value)
	{
		this.hasCode = true;
		this.code_ = value;
		return this;
	}

	@Override
	public void writeTo(CodedOutputStreamMicro output)
			throws IOException
	{
		// Written in field-number order, matching getSerializedSize.
		if (hasCode()) {
			output.writeUInt32(1, getCode());
		}
		if (hasUserId()) {
			output.writeString(2, getUserId());
		}
		if (hasToken()) {
			output.writeString(3, getToken());
		}
		if (hasNickname()) {
			output.writeString(4, getNickname());
		}
		if (hasMessage())
			output.writeString(5, getMessage());
	}
}
