/*
 * Holds a response message with two optional strings at fields 1 and 2 and converts it to and from
 * protobuf wire format. Both setters raise a has flag, and parsing goes through them too, so
 * getSerializedSize and writeTo count and emit exactly the fields that were set or read. A field
 * never set keeps its initial value and is left off the wire.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$InitLoginResp extends MessageMicro
{
	private boolean hasFirst;
	private String first_ = "";
	private boolean hasSecond;
	private String second_ = "";
	private int cachedSize = -1;

	public String getFirst()
	{
		return this.first_;
	}

	public String getSecond()
	{
		return this.second_;
	}

	public boolean hasFirst() {
		return this.hasFirst;
	}

	public boolean hasSecond() {
		return this.hasSecond;
	}

	public CommunicationData$InitLoginResp mergeFromStream(CodedInputStreamMicro input)
			throws IOException
	{
		while (true)
		{
			int i = input.readTag();
			if (i == 0) {
				return this;
			}
			// Tags 10 and 18 are fields 1 and 2 length-delimited; other tags go to
			// parseUnknownField, and a false result ends parsing.
			switch (i) {
				default:
					if (!parseUnknownField(input, i))
						return this;
					break;
				case 10:
					setFirst(input.readString());
					break;
				case 18:
					setSecond(input.readString());
			}
		}
	}

	public CommunicationData$InitLoginResp setFirst(String value)
	{
		this.hasFirst = true;
		this.first_ = value;
		return this;
	}

	public CommunicationData$InitLoginResp setSecond(String value)
	{
		this.hasSecond = true;
		this.second_ = value;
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

		if (hasFirst()) {
			i += CodedOutputStreamMicro.computeStringSize(1, getFirst());
		}
		if (hasSecond()) {
			// A second value of "hello" adds 1 tag byte + 1 length byte + 5 bytes = 7.
			i += CodedOutputStreamMicro.computeStringSize(2, getSecond());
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
		if (hasFirst()) {
			output.writeString(1, getFirst());
		}
		if (hasSecond())
			output.writeString(2, getSecond());
	}
}
