/*
 * Holds a logout request with a single optional string at field 1 and converts it to and from
 * protobuf wire format. setToken, called directly or by parsing, raises hasToken, and only then do
 * getSerializedSize and writeTo include the field; otherwise the encoded message is empty.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$LogoutReq extends MessageMicro
{
	private boolean hasToken;
	private String token_ = "";
	private int cachedSize = -1;

	public String getToken()
	{
		return this.token_;
	}

	public boolean hasToken() {
		return this.hasToken;
	}

	public CommunicationData$LogoutReq mergeFromStream(CodedInputStreamMicro input)
			throws IOException
	{
		while (true)
		{
			int i = input.readTag();
			if (i == 0) {
				return this;
			}
			// Only tag 10, field 1 length-delimited, is read; others go to parseUnknownField, and
			// a false result ends parsing.
			if (i != 10) {
				if (parseUnknownField(input, i))
					continue;
				return this;
			}
			setToken(input.readString());
		}
	}

	public CommunicationData$LogoutReq setToken(String value)
	{
		this.hasToken = true;
		this.token_ = value;
		return this;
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

		if (hasToken()) {
			// A token of "xyz" adds 1 tag byte + 1 length byte + 3 bytes = 5.
			i += CodedOutputStreamMicro.computeStringSize(1, getToken());
		}
		this.cachedSize = i;
		return i;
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
		if (hasToken())
			output.writeString(1, getToken());
	}
}
