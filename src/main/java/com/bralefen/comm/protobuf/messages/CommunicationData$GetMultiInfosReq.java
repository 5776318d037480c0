/*
 * Holds a request message with an optional string at field 1, a repeated int64 list at field 2 and
 * an optional byte string at field 3, and converts it to and from protobuf wire format through the
 * micro runtime. mergeFromStream fills the fields through the same setName, addId and setExtra
 * that callers use. getSerializedSize sums the encoded length and stores it in cachedSize, and
 * writeTo emits the fields in field-number order. The has flags, not the values, decide whether a
 * singular field is counted and written.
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

public final class CommunicationData$GetMultiInfosReq extends MessageMicro
{
	private boolean hasName;
	private String name_ = "";
	/**
	 * Starts as the shared immutable empty list; addId swaps in an ArrayList on the first add, so
	 * getIds may return either.
	 */
	private List<Long> ids_ = Collections.emptyList();
	private boolean hasExtra;
	private ByteStringMicro extra_ = ByteStringMicro.EMPTY;
	/**
	 * -1 means no size has been computed yet; getSerializedSize overwrites it on every call.
	 */
	private int cachedSize = -1;

	public CommunicationData$GetMultiInfosReq addId(long value) {
		if (this.ids_.isEmpty()) {
			this.ids_ = new ArrayList<Long>();
		}
		this.ids_.add(Long.valueOf(value));
		return this;
	}

	public List<Long> getIds() {
		return this.ids_;
	}

	public String getName()
	{
		return this.name_;
	}

	public ByteStringMicro getExtra()
	{
		return this.extra_;
	}

	public boolean hasName() {
		return this.hasName;
	}

	public boolean hasExtra() {
		return this.hasExtra;
	}

	public CommunicationData$GetMultiInfosReq mergeFromStream(CodedInputStreamMicro input)
			throws IOException
	{
		while (true)
		{
			// Each tag packs field number and wire type as (field << 3) | type, and readTag yields
			// 0 at end of input, which ends the loop.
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
				case 16:
					// Tag 16 is field 2 as a varint, one id per tag; each occurrence appends, so
					// merging into a message that already holds ids extends the list.
					addId(input.readInt64());
					break;
				case 26:
					setExtra(input.readBytes());
			}
		}
	}

	@Override
	public int getCachedSize()
	{
		// Computes only while cachedSize is still -1; later calls return the stored count.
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
		int j = 0;
		// Ids [1, 300] add 1 + 2 = 3 varint bytes here, and the tag line below adds 2, giving 5.
		for (Long id : getIds()) {
			j += CodedOutputStreamMicro.computeInt64SizeNoTag(id.longValue());
		}
		i += j;
		// one tag byte per id
		i += 1 * getIds().size();

		if (hasExtra()) {
			i += CodedOutputStreamMicro.computeBytesSize(3, getExtra());
		}
		this.cachedSize = i;
		return i;
	}

	public CommunicationData$GetMultiInfosReq setName(String value)
	{
		this.hasName = true;
		this.name_ = value;
		return this;
	}

	public CommunicationData$GetMultiInfosReq setExtra(ByteStringMicro value)
	{
		this.hasExtra = true;
		this.extra_ = value;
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
		for (Long id : getIds()) {
			output.writeInt64(2, id.longValue());
		}
		if (hasExtra())
			output.writeBytes(3, getExtra());
	}
}
