/*
 * Wraps a repeated list of nested CommunicationData$Pair messages at field 1 and reads and writes
 * it in protobuf wire format. Each field-1 occurrence in the input becomes a new Pair appended in
 * arrival order, and writeTo emits them in list order, so order survives a round trip. With no
 * pairs the encoded size is 0.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommunicationData$Info extends MessageMicro
{
	private List<CommunicationData$Pair> pairs_ = Collections.emptyList();
	private int cachedSize = -1;

	public CommunicationData$Info addPair(CommunicationData$Pair value) {
		if (null == value) {
			throw new NullPointerException();
		}
		// The initial list is the shared immutable empty list, so it is replaced before the first
		// append.
		if (this.pairs_.isEmpty()) {
			this.pairs_ = new ArrayList<CommunicationData$Pair>();
		}
		this.pairs_.add(value);
		return this;
	}

	public List<CommunicationData$Pair> getPairs()
	{
		return this.pairs_;
	}

	public CommunicationData$Info mergeFromStream(CodedInputStreamMicro input)
			throws IOException
	{
		while (true)
		{
			int i = input.readTag();
			if (i == 0) {
				return this;
			}
			// Any tag other than 10, field 1 length-delimited, goes to parseUnknownField; a false
			// result ends parsing early.
			if (i != 10) {
				if (parseUnknownField(input, i))
					continue;
				return this;
			}
			CommunicationData$Pair pair = new CommunicationData$Pair();
			input.readMessage(pair);
			addPair(pair);
		}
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

		for (CommunicationData$Pair pair : getPairs()) {
			// A pair whose encoded body is 3 bytes costs 1 tag byte + 1 length byte + 3 = 5 bytes.
			i += CodedOutputStreamMicro.computeMessageSize(1, pair);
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
		for (CommunicationData$Pair pair : getPairs())
			output.writeMessage(1, pair);
	}
}
