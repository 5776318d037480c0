/*
 * Holds a response message with an optional string at field 1, a repeated list of nested
 * CommunicationData$Info messages at field 2, an optional int64 at field 3 and an optional byte
 * string at field 4, and reads and writes it in protobuf wire format. Parsing builds a fresh Info
 * for each field-2 occurrence and appends it, while the singular fields keep the last value seen.
 * getSerializedSize records its result in cachedSize, which getCachedSize returns after computing
 * it once.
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

public final class CommunicationData$GetMultiInfosResp extends MessageMicro
{
	private boolean hasName;
	private String name_ = "";
	/**
	 * Shared immutable empty list until addInfo first replaces it with an ArrayList.
	 */
	private List<CommunicationData$Info> infos_ = Collections.emptyList();
	private boolean hasCount;
	private long count_ = 0L;
	private boolean hasToken;
	private ByteStringMicro token_ = ByteStringMicro.EMPTY;
	private int cachedSize = -1;

	public CommunicationData$GetMultiInfosResp addInfo(CommunicationData$Info value) {
		// Null entries are rejected here, so the size and write loops never meet one.
		if (null == value) {
			throw new NullPointerException();
		}

		if (this.infos_.isEmpty()) {
			this.infos_ = new ArrayList<CommunicationData$Info>();
		}

		this.infos_.add(value);
		return this;
	}

	public String getName()
	{
		return this.name_;
	}

	public List<CommunicationData$Info> getInfos()
	{
		return this.infos_;
	}

	public long getCount()
	{
		return this.count_;
	}

	public ByteStringMicro getToken()
	{
		return this.token_;
	}

	public boolean hasName() {
		return this.hasName;
	}

	public boolean hasCount() {
		return this.hasCount;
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

		if (hasName()) {
			i += CodedOutputStreamMicro.computeStringSize(1, getName());
		}
		for (CommunicationData$Info info : getInfos()) {
			// Each entry costs one tag byte, a varint length and the Info's own encoded size; an
			// empty list adds nothing.
			i += CodedOutputStreamMicro.computeMessageSize(2, info);
		}
		if (hasCount()) {
			// The int64 is written as a varint, so a count of 5 adds 1 tag byte + 1 value byte =
			// 2, while a negative count takes 10 value bytes.
			i += CodedOutputStreamMicro.computeInt64Size(3, getCount());
		}
		if (hasToken()) {
			i += CodedOutputStreamMicro.computeBytesSize(4, getToken());
		}
		this.cachedSize = i;
		return i;
	}

	public boolean hasToken() {
		return this.hasToken;
	}

	public CommunicationData$GetMultiInfosResp mergeFromStream(CodedInputStreamMicro input)
			throws IOException
	{
		while (true)
		{
			int i = input.readTag();
			if (i == 0) {
				return this;
			}
			switch (i) {
				default:
					if (!parseUnknownField(input, i))
						return this;
					break;
				case 10:
					setName(input.readString());
					break;
				case 18:
					// Tag 18 is field 2 length-delimited; readMessage reads the nested bytes into
					// a new Info before it is appended, so each occurrence becomes its own list
					// entry.
					CommunicationData$Info info = new CommunicationData$Info();
					input.readMessage(info);
					addInfo(info);
					break;
				case 24:
					// Tag 24 is field 3 as a varint; a later occurrence overwrites an earlier one.
					setCount(input.readInt64());
					break;
				case 34:
					setToken(input.readBytes());
			}
		}
	}

	public CommunicationData$GetMultiInfosResp setName(String value)
	{
		this.hasName = true;
		this.name_ = value;
		return this;
	}

	public CommunicationData$GetMultiInfosResp setCount(long value)
	{
		this.hasCount = true;
		this.count_ = value;
		return this;
	}

	public CommunicationData$GetMultiInfosResp setToken(ByteStringMicro value)
	{
		this.hasToken = true;
		this.token_ = value;
		return this;
	}

	@Override
	public MessageMicro mergeFrom(CodedInputStreamMicro input)
			throws IOException
	{
		return mergeFromStream(input);
	}

	@Override
	public void writeTo(CodedOutputStreamMicro output)
			throws IOException
	{
		if (hasName()) {
			output.writeString(1, getName());
		}
		for (CommunicationData$Info info : getInfos()) {
			output.writeMessage(2, info);
		}
		if (hasCount()) {
			output.writeInt64(3, getCount());
		}
		if (hasToken())
			output.writeBytes(4, getToken());
	}
}
