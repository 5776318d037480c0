/*
 * Holds one optional text value as field 1 of a protobuf micro message and converts it to and from
 * the wire format. mergeFrom fills it from a stream, getSerializedSize computes and caches the
 * encoded length, and writeTo emits the field only after setText has been called.
 */
package com.bralefen.comm.protobuf.messages;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

public final class CommunicationData$ReLoginNotify extends MessageMicro {
  /**
   * -1 means no size has been computed yet; only getSerializedSize replaces it, and setText does
   * not reset it.
   */
  private int cachedSize = -1;
  private boolean hasText;
  private String text = "";
  
  public int getCachedSize()
  {
    if (this.cachedSize < 0) {
      getSerializedSize();
    }
    return this.cachedSize;
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public boolean hasText()
  {
    return this.hasText;
  }
  
  public CommunicationData$ReLoginNotify mergeFrom(CodedInputStreamMicro input)
    throws IOException
  {
    for (;;)
    {
      int tag = input.readTag();
      switch (tag)
      {
      case 0: 
        return this;
      // Tag 10 is field 1 with wire type 2 (length-delimited); if the field occurs twice, the
      // later text overwrites the earlier one.
      case 10: 
        setText(input.readString());
        break;
      // An unrecognized tag is skipped by parseUnknownField; a false result ends parsing and keeps
      // whatever was read so far.
      default: 
        if (parseUnknownField(input, tag)) {
          continue;
        }
        return this;
      }
    }
  }
  
  public CommunicationData$ReLoginNotify setText(String value)
  {
    this.hasText = true;
    this.text = value;
    return this;
  }
  
  public int getSerializedSize()
  {
    int i = 0;
    if (hasText()) {
      i = 0 + CodedOutputStreamMicro.computeStringSize(1, getText());
    }
    this.cachedSize = i;
    return i;
  }
  
  public void writeTo(CodedOutputStreamMicro output)
    throws IOException
  {
    if (hasText()) {
      output.writeString(1, getText());
    }
  }
}
