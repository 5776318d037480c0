/*
 * Defines a family of protobuf-nano message classes, each with public fields, a clear() that
 * resets them to wire defaults, a size pass, a writer and a tag-driven reader. Packet is the outer
 * record: a numeric type plus an optional Request or Response, and these hold optional
 * sub-messages that are themselves classes here, down to Msg and MsgIds. Serialization runs
 * top-down: getSerializedSize walks computeSerializedSize through every nested message, then
 * writeTo emits fields in ascending field-number order using the cached nested sizes as length
 * prefixes. Parsing runs the other way: parseFrom builds a fresh instance and mergeFrom reads tags
 * until end of input, calling readMessage into nested instances. The only shared state is each
 * class's lazily built static empty array, guarded by the library's common lock.
 */
package com.qihoo.qchat.proto.nano;

/**
 * Holds nothing but nested message classes, so it serves purely as a namespace; referring to
 * Qchat.Msg and similar names reaches the types below.
 */
public interface Qchat {

  /**
   * Carries one message record: numeric ids, a type code, text and binary payloads, sender and
   * receiver strings, a send time and a trace string. Scalars default to zero and strings to
   * empty, and those defaults are never written, so a receiver cannot tell a zero value from an
   * absent field.
   */
  public static final class Msg extends
      com.google.protobuf.nano.MessageNano {

    /**
     * Volatile so that a thread seeing a non-null reference in the unsynchronized first check also
     * sees the fully constructed array.
     */
    private static volatile Qchat.Msg[] _emptyArray;
    /**
     * Double-checked locking: the cheap null test skips the lock once built, and the second test
     * inside the lock stops two racing threads from each assigning a fresh array. The lock object
     * is shared by every class in this file, so first calls on different types briefly serialize
     * against each other.
     */
    public static Qchat.Msg[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.Msg[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional uint64 msgId = 1;
    public long msgId;
    // optional uint32 msgType = 2;
    public int msgType;
    // optional string content = 3;
    public String content;
    // optional string senderId = 4;
    public String senderId;
    // optional uint32 sendTime = 5;
    public int sendTime;
    // optional bytes contentBin = 6;
    public byte[] contentBin;
    // optional uint64 groupId = 7;
    public long groupId;
    // optional string receiverId = 8;
    public String receiverId;
    // optional uint64 groupMsgId = 9;
    public long groupMsgId;
    /**
     * Field 10, a length-delimited string; on the wire its tag byte is 82, that is (10 << 3) | 2.
     */
    public String traceId;

    /**
     * Calling clear() here is what makes every String field non-null and contentBin non-null,
     * which the equals checks in the size and write passes depend on.
     */
    public Msg() {
      clear();
    }

    /**
     * Resets every field to its wire default and returns this, so a cleared instance can be reused
     * for another mergeFrom without leftover values being merged in.
     */
    public Msg clear() {
      msgId = 0L;
      msgType = 0;
      content = "";
      senderId = "";
      sendTime = 0;
      contentBin = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
      groupId = 0L;
      receiverId = "";
      groupMsgId = 0L;
      traceId = "";
      // Minus one marks the cached serialized size as not yet computed, forcing the next size
      // request to walk the fields again instead of reusing a stale length.
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // Adds one tag-plus-value cost per non-default field; for example msgId = 300 costs 1 tag
      // byte plus a 2-byte varint, since 300 exceeds 127 but fits in 14 bits, giving 3 bytes.
      int size = super.computeSerializedSize();
      if (msgId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt64Size(1, msgId);
      }
      if (msgType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(2, msgType);
      }
      // content must be non-null here because equals is invoked on it; a string costs tag, a
      // varint length and its UTF-8 bytes, so "hi" costs 1 + 1 + 2 = 4 bytes.
      if (!content.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(3, content);
      }
      if (!senderId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(4, senderId);
      }
      // sendTime is a uint32 held in a Java int, so values above 2147483647 appear negative; the
      // varint encoding still treats them as unsigned and takes 5 bytes for them.
      if (sendTime != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt32Size(5, sendTime);
      }
      // Compares array contents, not identity, so any zero-length array counts as default and is
      // skipped; a 3-byte array costs 1 tag byte, 1 length byte and 3 data bytes.
      if (!java.util.Arrays.equals(contentBin, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeBytesSize(6, contentBin);
      }
      // groupId and groupMsgId are uint64 held in Java longs; a value like -1L is the unsigned
      // maximum and costs a 10-byte varint plus the tag.
      if (groupId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt64Size(7, groupId);
      }
      if (!receiverId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeStringSize(8, receiverId);
      }
      if (groupMsgId != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
          .computeUInt64Size(9, groupMsgId);
      }
      if (!traceId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeStringSize(10, traceId);
      }
      return size;
    }

    /**
     * Emits exactly the fields that computeSerializedSize counted, with the same conditions and
     * order; if the two drift apart the written byte count no longer matches the length prefix a
     * parent message already wrote.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (msgId != 0L) {
        output.writeUInt64(1, msgId);
      }
      if (msgType != 0) {
        output.writeUInt32(2, msgType);
      }
      if (!content.equals("")) {
        output.writeString(3, content);
      }
      if (!senderId.equals("")) {
        output.writeString(4, senderId);
      }
      if (sendTime != 0) {
        output.writeUInt32(5, sendTime);
      }
      if (!java.util.Arrays.equals(contentBin, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(6, contentBin);
      }
      if (groupId != 0L) {
        output.writeUInt64(7, groupId);
      }
      if (!receiverId.equals("")) {
        output.writeString(8, receiverId);
      }
      if (groupMsgId != 0L) {
        output.writeUInt64(9, groupMsgId);
      }
      if (!traceId.equals("")) {
        output.writeString(10, traceId);
      }
      // Written after the declared fields so whatever the base class contributes always follows
      // them.
      super.writeTo(output);
    }

    /**
     * Merges rather than replaces: each recognized tag overwrites its scalar field, so when a
     * field appears twice in the input the later value wins, and fields absent from the input keep
     * their current values.
     */
    @Override
    public Qchat.Msg mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          // readTag yields 0 at the end of the input, which is the normal exit from the loop.
          case 0:
            return this;
          // Unrecognized tags are skipped by the library; it returns false on an end-group tag,
          // which also ends this message.
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Each case label is the raw tag, (field number << 3) | wire type; 8 is field 1 with
          // wire type 0 (varint).
          case 8: {
            msgId = input.readUInt64();
            break;
          }
          case 16: {
            msgType = input.readUInt32();
            break;
          }
          // 26 is field 3 with wire type 2 (length-delimited), so the string's byte length
          // precedes its UTF-8 bytes.
          case 26: {
            content = input.readString();
            break;
          }
          case 34: {
            senderId = input.readString();
            break;
          }
          case 40: {
            sendTime = input.readUInt32();
            break;
          }
          // 50 is field 6, length-delimited; readBytes returns a new array holding exactly the
          // payload bytes.
          case 50: {
            contentBin = input.readBytes();
            break;
          }
          case 56: {
            groupId = input.readUInt64();
            break;
          }
          case 66: {
            receiverId = input.readString();
            break;
          }
          case 72: {
            groupMsgId = input.readUInt64();
            break;
          }
          // 82 is field 10, length-delimited, matching the traceId tag used in the size and write
          // passes.
          case 82: {
            traceId = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh instance; malformed or truncated data surfaces as
     * InvalidProtocolBufferNanoException rather than a partly filled message being returned.
     */
    public static Qchat.Msg parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.Msg(), data);
    }

    /**
     * Reads from an already positioned stream into a fresh instance, stopping at end of input or
     * an end-group tag; use this when the caller controls limits on the stream.
     */
    public static Qchat.Msg parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Qchat.Msg().mergeFrom(input);
    }
  }

  /**
   * Bundles three repeated lists of Msg records, each under its own field number, plus an optional
   * MsgIds record; the lists start as shared zero-length arrays rather than null.
   */
  public static final class PushMsg extends
          com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.PushMsg[] _emptyArray;
    public static Qchat.PushMsg[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.PushMsg[0];
          }
        }
      }
      return _emptyArray;
    }

    // repeated Msg groupMsg = 1;
    public Qchat.Msg[] groupMsg;
    // repeated Msg privateMsg = 2;
    public Qchat.Msg[] privateMsg;
    // repeated Msg systemMsg = 3;
    public Qchat.Msg[] systemMsg;

    /**
     * Null means the field is absent; it is written only when non-null and created on demand
     * during parsing.
     */
    public Qchat.MsgIds lastMsgIds;

    public PushMsg() {
      clear();
    }

    /**
     * Points the lists at the shared empty arrays; since those have length zero nothing can be
     * stored in them, so callers must assign a new array to add elements.
     */
    public Qchat.PushMsg clear() {
      groupMsg = Qchat.Msg.emptyArray();
      privateMsg = Qchat.Msg.emptyArray();
      systemMsg = Qchat.Msg.emptyArray();
      lastMsgIds = null;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each non-null element costs its own tag plus a length-prefixed nested message; null slots
      // are skipped, so a three-slot array with one null contributes two records.
      if (groupMsg != null && groupMsg.length > 0) {
        for (int i = 0; i < groupMsg.length; i++) {
          Qchat.Msg element = groupMsg[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(1, element);
          }
        }
      }
      if (privateMsg != null && privateMsg.length > 0) {
        for (int i = 0; i < privateMsg.length; i++) {
          Qchat.Msg element = privateMsg[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(2, element);
          }
        }
      }
      if (systemMsg != null && systemMsg.length > 0) {
        for (int i = 0; i < systemMsg.length; i++) {
          Qchat.Msg element = systemMsg[i];
          if (element != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeMessageSize(3, element);
          }
        }
      }
      // The nested size call also refreshes lastMsgIds' cached size, which writeTo later uses as
      // its length prefix.
      if (lastMsgIds != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(4, lastMsgIds);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      // Repeated messages are written one tag per element, in array order, skipping null slots
      // exactly as the size pass does so the counts agree.
      if (groupMsg != null && groupMsg.length > 0) {
        for (int i = 0; i < groupMsg.length; i++) {
          Qchat.Msg element = groupMsg[i];
          if (element != null) {
            output.writeMessage(1, element);
          }
        }
      }
      if (privateMsg != null && privateMsg.length > 0) {
        for (int i = 0; i < privateMsg.length; i++) {
          Qchat.Msg element = privateMsg[i];
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      if (systemMsg != null && systemMsg.length > 0) {
        for (int i = 0; i < systemMsg.length; i++) {
          Qchat.Msg element = systemMsg[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      if (lastMsgIds != null) {
        output.writeMessage(4, lastMsgIds);
      }
      // Runs after all four fields so base-class output follows the declared fields.
      super.writeTo(output);
    }

    @Override
    public Qchat.PushMsg mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, length-delimited. The library counts how many consecutive tag-10
          // records follow without consuming them, so the array grows once; for example two
          // existing entries plus three incoming records produce a five-slot array.
          case 10: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                    .getRepeatedFieldArrayLength(input, 10);
            // Starts filling after any elements already present, which is what makes a second
            // merge append to groupMsg instead of replacing it.
            int i = groupMsg == null ? 0 : groupMsg.length;
            Qchat.Msg[] newArray =
                    new Qchat.Msg[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(groupMsg, 0, newArray, 0, i);
            }
            // Every record but the last is followed by another tag 10 that was already counted, so
            // that tag is consumed here; in the five-slot example this loop runs for slots 2 and
            // 3.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Qchat.Msg();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new Qchat.Msg();
            // Slot 4 in the example; the tag after it is left unread so the outer loop can
            // dispatch it, whatever field it belongs to.
            input.readMessage(newArray[i]);
            groupMsg = newArray;
            break;
          }
          // Same counting and append scheme as groupMsg, for field 2 (tag 18), appending to
          // privateMsg.
          case 18: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                    .getRepeatedFieldArrayLength(input, 18);
            int i = privateMsg == null ? 0 : privateMsg.length;
            Qchat.Msg[] newArray =
                    new Qchat.Msg[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(privateMsg, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Qchat.Msg();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new Qchat.Msg();
            input.readMessage(newArray[i]);
            privateMsg = newArray;
            break;
          }
          // Same scheme for field 3 (tag 26), appending to systemMsg.
          case 26: {
            int arrayLength = com.google.protobuf.nano.WireFormatNano
                    .getRepeatedFieldArrayLength(input, 26);
            int i = systemMsg == null ? 0 : systemMsg.length;
            Qchat.Msg[] newArray =
                    new Qchat.Msg[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(systemMsg, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new Qchat.Msg();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new Qchat.Msg();
            input.readMessage(newArray[i]);
            systemMsg = newArray;
            break;
          }
          // An existing lastMsgIds is merged into rather than replaced, so two occurrences
          // combine, with later scalar values overwriting earlier ones.
          case 34: {
            if (lastMsgIds == null) {
              lastMsgIds = new Qchat.MsgIds();
            }
            input.readMessage(lastMsgIds);
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh PushMsg whose lists hold only what the input carried.
     */
    public static Qchat.PushMsg parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.PushMsg(), data);
    }

    public static Qchat.PushMsg parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.PushMsg().mergeFrom(input);
    }
  }

  /**
   * Wraps a single optional MsgIds record as field 1; an instance with msgIds left null serializes
   * to nothing from its own fields.
   */
  public static final class GetMsgReq extends
          com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.GetMsgReq[] _emptyArray;
    public static Qchat.GetMsgReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.GetMsgReq[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Null means absent; nothing is written for it then, and parsing creates it only when tag 10
     * appears.
     */
    public Qchat.MsgIds msgIds;

    public GetMsgReq() {
      clear();
    }

    public Qchat.GetMsgReq clear() {
      msgIds = null;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Cost is tag byte, length varint and the nested MsgIds size; a MsgIds with only group = 5
      // set is 2 bytes, so this field adds 1 + 1 + 2 = 4.
      if (msgIds != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(1, msgIds);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (msgIds != null) {
        output.writeMessage(1, msgIds);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.GetMsgReq mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10, field 1 length-delimited; a repeated occurrence merges into the same MsgIds
          // instance.
          case 10: {
            if (msgIds == null) {
              msgIds = new Qchat.MsgIds();
            }
            input.readMessage(msgIds);
            break;
          }
        }
      }
    }


    /**
     * Parses a whole byte array into a fresh GetMsgReq.
     */
    public static Qchat.GetMsgReq parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.GetMsgReq(), data);
    }

    public static Qchat.GetMsgReq parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.GetMsgReq().mergeFrom(input);
    }
  }

  /**
   * Holds three uint64 counters in Java longs, one each for group, private_ and system, written as
   * fields 1, 2 and 3 only when non-zero.
   */
  public static final class MsgIds extends com.google.protobuf.nano.MessageNano {
    private static volatile Qchat.MsgIds[] _emptyArray;
    public static Qchat.MsgIds[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.MsgIds[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Defaults are zero; because zero is never written, a zero here and an absent field are
     * indistinguishable after a round trip.
     */
    public long group;
    public long private_;
    public long system;

    public MsgIds() {
      clear();
    }

    public Qchat.MsgIds clear() {
      group = 0L;
      private_ = 0L;
      system = 0L;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Example: group = 5, private_ = 0, system = 200 gives 2 bytes for field 1, nothing for
      // field 2, and 1 + 2 = 3 bytes for field 3 since 200 exceeds 127, totalling 5.
      if (group != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt64Size(1, group);
      }
      if (private_ != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt64Size(2, private_);
      }
      if (system != 0L) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeUInt64Size(3, system);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      // Same non-zero checks as the size pass, in field-number order.
      if (group != 0L) {
        output.writeUInt64(1, group);
      }
      if (private_ != 0L) {
        output.writeUInt64(2, private_);
      }
      if (system != 0L) {
        output.writeUInt64(3, system);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.MsgIds mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      // Tags 8, 16 and 24 are fields 1, 2 and 3 with varint wire type; any other tag is skipped.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            group = input.readUInt64();
            break;
          }
          case 16: {
            private_ = input.readUInt64();
            break;
          }
          case 24: {
            system = input.readUInt64();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh MsgIds.
     */
    public static Qchat.MsgIds parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.MsgIds(), data);
    }

    /**
     * Reads from a positioned stream into a fresh MsgIds.
     */
    public static Qchat.MsgIds parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.MsgIds().mergeFrom(input);
    }
  }

  /**
   * Declares no fields and overrides neither the size pass nor writeTo, so its serialized form is
   * whatever the base class produces; as a nested Response field its presence alone is what gets
   * transmitted.
   */
  public static final class GetMsgResp extends
          com.google.protobuf.nano.MessageNano {
    private static volatile Qchat.GetMsgResp[] _emptyArray;
    public static Qchat.GetMsgResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.GetMsgResp[0];
          }
        }
      }
      return _emptyArray;
    }

    public GetMsgResp() {
      clear();
    }

    /**
     * With no fields to reset, clearing only invalidates the cached size.
     */
    public Qchat.GetMsgResp clear() {
      cachedSize = -1;
      return this;
    }

    /**
     * Every tag falls through to default and is skipped, so any content the sender put in this
     * record is dropped on parsing.
     */
    @Override
    public Qchat.GetMsgResp mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh GetMsgResp, keeping none of its fields.
     */
    public static Qchat.GetMsgResp parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.GetMsgResp(), data);
    }

    public static Qchat.GetMsgResp parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.GetMsgResp().mergeFrom(input);
    }
  }

  /**
   * Carries one optional string, reason, as field 1.
   */
  public static final class LogoutReq extends
          com.google.protobuf.nano.MessageNano {
    private static volatile Qchat.LogoutReq[] _emptyArray;
    public static Qchat.LogoutReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.LogoutReq[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Empty by default; an empty reason is not written, so receivers see empty either way.
     */
    public String reason;

    public LogoutReq() {
      clear();
    }

    public Qchat.LogoutReq clear() {
      reason = "";
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // reason must be non-null since equals is invoked on it; a 6-byte UTF-8 reason costs 1 + 1 +
      // 6 = 8 bytes.
      if (!reason.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeStringSize(1, reason);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (!reason.equals("")) {
        output.writeString(1, reason);
      }
      super.writeTo(output);
    }

    /**
     * Tag 10, field 1 length-delimited, is the only recognized field; a later occurrence
     * overwrites an earlier one.
     */
    @Override
    public Qchat.LogoutReq mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            reason = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh LogoutReq.
     */
    public static Qchat.LogoutReq parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.LogoutReq(), data);
    }

    public static Qchat.LogoutReq parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.LogoutReq().mergeFrom(input);
    }
  }

  /**
   * Carries one uint32 result code as field 1, held in a Java int.
   */
  public static final class LogoutResp extends
          com.google.protobuf.nano.MessageNano {
    private static volatile Qchat.LogoutResp[] _emptyArray;
    public static Qchat.LogoutResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.LogoutResp[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Zero is the default and is never written, so a zero result and a missing one look the same
     * to a receiver.
     */
    public int result;

    public LogoutResp() {
      clear();
    }

    public Qchat.LogoutResp clear() {
      result = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Example: result = 1 costs 1 tag byte plus 1 varint byte, 2 bytes; result = 128 needs a
      // 2-byte varint, giving 3.
      if (result != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeUInt32Size(1, result);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      if (result != 0) {
        output.writeUInt32(1, result);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.LogoutResp mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 varint; readUInt32 returns the raw 32 bits, so large unsigned values
          // arrive negative.
          case 8: {
            result = input.readUInt32();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh LogoutResp.
     */
    public static Qchat.LogoutResp parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.LogoutResp(), data);
    }

    public static Qchat.LogoutResp parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.LogoutResp().mergeFrom(input);
    }
  }

  /**
   * Carries five optional strings and one uint32 as fields 1 to 6, each omitted from the wire when
   * empty or zero.
   */
  public static final class LoginReq extends
      com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.LoginReq[] _emptyArray;
    public static Qchat.LoginReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.LoginReq[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional string userId = 1;
    public String userId;
    // optional string devType = 2;
    public String devType;
    // optional string devId = 3;
    public String devId;
    // optional string serverRand = 4;
    public String serverRand;
    // optional string sign = 5;
    public String sign;
    // optional uint32 sdkVer = 6;
    public int sdkVer;

    public LoginReq() {
      clear();
    }

    /**
     * Resets all five strings to empty and sdkVer to zero; the strings must stay non-null because
     * the size and write passes call equals on them.
     */
    public Qchat.LoginReq clear() {
      userId = "";
      devType = "";
      devId = "";
      serverRand = "";
      sign = "";
      sdkVer = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // Sums the cost of each non-empty string and a non-zero sdkVer; for example userId "abc"
      // alone gives 1 + 1 + 3 = 5 bytes.
      int size = super.computeSerializedSize();
      if (!userId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(1, userId);
      }
      if (!devType.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(2, devType);
      }
      if (!devId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, devId);
      }
      if (!serverRand.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(4, serverRand);
      }
      if (!sign.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(5, sign);
      }
      if (sdkVer != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeUInt32Size(6, sdkVer);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Field order here must match the size pass and stays ascending by field number.
      if (!userId.equals("")) {
        output.writeString(1, userId);
      }
      if (!devType.equals("")) {
        output.writeString(2, devType);
      }
      if (!devId.equals("")) {
        output.writeString(3, devId);
      }
      if (!serverRand.equals("")) {
        output.writeString(4, serverRand);
      }
      if (!sign.equals("")) {
        output.writeString(5, sign);
      }
      if (sdkVer != 0) {
        output.writeUInt32(6, sdkVer);
      }
      super.writeTo(output);
    }

    /**
     * Tags 10, 18, 26, 34 and 42 are fields 1 to 5 length-delimited; each later occurrence of a
     * tag overwrites the earlier string.
     */
    @Override
    public Qchat.LoginReq mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            userId = input.readString();
            break;
          }
          case 18: {
            devType = input.readString();
            break;
          }
          case 26: {
            devId = input.readString();
            break;
          }
          case 34: {
            serverRand = input.readString();
            break;
          }
          case 42: {
            sign = input.readString();
            break;
          }
          // 48 is field 6 with wire type 0, read as a raw uint32 into the int.
          case 48: {
            sdkVer = input.readUInt32();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh LoginReq.
     */
    public static Qchat.LoginReq parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.LoginReq(), data);
    }

    /**
     * Reads from a positioned stream into a fresh LoginReq.
     */
    public static Qchat.LoginReq parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Qchat.LoginReq().mergeFrom(input);
    }
  }

  /**
   * Carries one string, clientIp, as field 1, omitted when empty.
   */
  public static final class LoginResp extends
      com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.LoginResp[] _emptyArray;
    public static Qchat.LoginResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.LoginResp[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional string clientIp = 1;
    public String clientIp;

    public LoginResp() {
      clear();
    }

    public Qchat.LoginResp clear() {
      clientIp = "";
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // clientIp must be non-null; an empty string contributes nothing, so the result can be zero
      // bytes.
      if (!clientIp.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(1, clientIp);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!clientIp.equals("")) {
        output.writeString(1, clientIp);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.LoginResp mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 length-delimited; other tags are skipped.
          case 10: {
            clientIp = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh LoginResp.
     */
    public static Qchat.LoginResp parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.LoginResp(), data);
    }

    public static Qchat.LoginResp parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Qchat.LoginResp().mergeFrom(input);
    }
  }

  /**
   * Carries one uint32 appId as field 1, held in a Java int and omitted when zero.
   */
  public static final class InitLoginReq extends
      com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.InitLoginReq[] _emptyArray;
    public static Qchat.InitLoginReq[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.InitLoginReq[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional uint32 appId = 1;
    public int appId;

    public InitLoginReq() {
      clear();
    }

    public Qchat.InitLoginReq clear() {
      appId = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Example: appId = 1000 needs a 2-byte varint (1000 exceeds 127 but fits in 14 bits), so
      // with the tag this costs 3 bytes.
      if (appId != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeUInt32Size(1, appId);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (appId != 0) {
        output.writeUInt32(1, appId);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.InitLoginReq mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 varint.
          case 8: {
            appId = input.readUInt32();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh InitLoginReq.
     */
    public static Qchat.InitLoginReq parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.InitLoginReq(), data);
    }

    public static Qchat.InitLoginReq parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Qchat.InitLoginReq().mergeFrom(input);
    }
  }

  /**
   * Carries one string, serverRand, as field 1, omitted when empty.
   */
  public static final class InitLoginResp extends
      com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.InitLoginResp[] _emptyArray;
    public static Qchat.InitLoginResp[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.InitLoginResp[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional string serverRand = 1;
    public String serverRand;

    public InitLoginResp() {
      clear();
    }

    public Qchat.InitLoginResp clear() {
      serverRand = "";
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // serverRand must be non-null here; cost is tag, length varint and UTF-8 bytes.
      if (!serverRand.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(1, serverRand);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (!serverRand.equals("")) {
        output.writeString(1, serverRand);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.InitLoginResp mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 length-delimited; a later occurrence replaces the stored string.
          case 10: {
            serverRand = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh InitLoginResp.
     */
    public static Qchat.InitLoginResp parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.InitLoginResp(), data);
    }

    public static Qchat.InitLoginResp parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Qchat.InitLoginResp().mergeFrom(input);
    }
  }

  /**
   * Carries two uint32 codes, a description string and a boolean flag as fields 1 to 4, each
   * omitted when at its default.
   */
  public static final class Error extends
      com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.Error[] _emptyArray;
    public static Qchat.Error[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.Error[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional uint32 type = 1;
    public int type;
    // optional uint32 code = 2;
    public int code;
    // optional string desc = 3;
    public String desc;
    // optional bool retry = 4;
    public boolean retry;

    public Error() {
      clear();
    }

    /**
     * Defaults are zero, empty and false; a false retry is therefore never transmitted and reads
     * back as false.
     */
    public Qchat.Error clear() {
      type = 0;
      code = 0;
      desc = "";
      retry = false;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // Example: type = 1, code = 2, desc "x", retry = true gives 2 + 2 + 3 + 2 = 9 bytes, since a
      // bool is always one tag byte plus one value byte.
      int size = super.computeSerializedSize();
      if (type != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeUInt32Size(1, type);
      }
      if (code != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeUInt32Size(2, code);
      }
      if (!desc.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeStringSize(3, desc);
      }
      if (retry != false) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeBoolSize(4, retry);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Writes in field-number order with the same default checks as the size pass.
      if (type != 0) {
        output.writeUInt32(1, type);
      }
      if (code != 0) {
        output.writeUInt32(2, code);
      }
      if (!desc.equals("")) {
        output.writeString(3, desc);
      }
      if (retry != false) {
        output.writeBool(4, retry);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.Error mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            type = input.readUInt32();
            break;
          }
          case 16: {
            code = input.readUInt32();
            break;
          }
          case 26: {
            desc = input.readString();
            break;
          }
          // 32 is field 4 with varint wire type; readBool treats any non-zero varint as true.
          case 32: {
            retry = input.readBool();
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh Error.
     */
    public static Qchat.Error parseFrom(byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.Error(), data);
    }

    public static Qchat.Error parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new Qchat.Error().mergeFrom(input);
    }
  }

  /**
   * Groups four optional request sub-messages as fields 1 to 4; nothing in this class stops more
   * than one from being set, and every non-null one is serialized.
   */
  public static final class Request extends
          com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.Request[] _emptyArray;
    public static Qchat.Request[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.Request[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional InitLoginReq initLoginReq = 1;
    public Qchat.InitLoginReq initLoginReq;
    // optional LoginReq loginReq = 2;
    public Qchat.LoginReq loginReq;

    /**
     * Field 3; null means absent and nothing is written for it.
     */
    public Qchat.LogoutReq logoutReq;

    /**
     * Field 4; null means absent, and parsing creates it only when tag 34 appears.
     */
    public GetMsgReq getMsgReq;



    public Request() {
      clear();
    }

    /**
     * Drops references to all sub-messages rather than clearing them, so instances the caller
     * still holds are left untouched.
     */
    public Qchat.Request clear() {
      initLoginReq = null;
      loginReq = null;
      logoutReq = null;
      getMsgReq = null;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // Each non-null sub-message costs tag, length varint and its own size; the nested call also
      // refreshes that child's cached size used later by writeTo.
      int size = super.computeSerializedSize();
      if (initLoginReq != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(1, initLoginReq);
      }
      if (loginReq != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(2, loginReq);
      }
      if (logoutReq != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(3, logoutReq);
      }
      if (getMsgReq != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(4, getMsgReq);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      // Each non-null child is written with the length prefix taken from its cached size, so the
      // size pass must have run since the child last changed.
      if (initLoginReq != null) {
        output.writeMessage(1, initLoginReq);
      }
      if (loginReq != null) {
        output.writeMessage(2, loginReq);
      }
      if (logoutReq != null) {
        output.writeMessage(3, logoutReq);
      }
      if (getMsgReq != null) {
        output.writeMessage(4, getMsgReq);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.Request mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 length-delimited; the child is created on first sight and later
          // occurrences merge into it.
          case 10: {
            if (initLoginReq == null) {
              initLoginReq = new Qchat.InitLoginReq();
            }
            input.readMessage(initLoginReq);
            break;
          }
          case 18: {
            if (loginReq == null) {
              loginReq = new Qchat.LoginReq();
            }
            input.readMessage(loginReq);
            break;
          }
          case 26: {
            if (logoutReq == null) {
              logoutReq = new Qchat.LogoutReq();
            }
            input.readMessage(logoutReq);
            break;
          }
          // Tag 34 is field 4; getMsgReq and its own msgIds are merged in place when repeated.
          case 34: {
            if (getMsgReq == null) {
              getMsgReq = new Qchat.GetMsgReq();
            }
            input.readMessage(getMsgReq);
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh Request.
     */
    public static Qchat.Request parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.Request(), data);
    }

    /**
     * Reads from a positioned stream into a fresh Request.
     */
    public static Qchat.Request parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.Request().mergeFrom(input);
    }
  }

  /**
   * Groups six optional response sub-messages as fields 1 to 6; any combination may be set,
   * including an error alongside a result record.
   */
  public static final class Response extends
          com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.Response[] _emptyArray;
    public static Qchat.Response[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
                com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.Response[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional Error error = 1;
    public Qchat.Error error;
    // optional InitLoginResp initLoginResp = 2;
    public Qchat.InitLoginResp initLoginResp;

    /**
     * Field 3; null means absent.
     */
    public Qchat.LoginResp loginResp;

    public Qchat.LogoutResp logoutResp;

    public GetMsgResp getMsgResp;

    /**
     * Field 6; null means absent, and its lists come back as shared empty arrays when created by
     * parsing without list records.
     */
    public PushMsg pushMsg;

    public Response() {
      clear();
    }

    /**
     * Nulls every sub-message reference so a reused Response starts with none present.
     */
    public Qchat.Response clear() {
      error = null;
      initLoginResp = null;
      loginResp = null;
      logoutResp = null;
      getMsgResp = null;
      pushMsg = null;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // Sums the framed size of each non-null child; a present but empty child, such as a
      // GetMsgResp, still costs its tag byte plus a one-byte zero length.
      int size = super.computeSerializedSize();
      if (error != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(1, error);
      }
      if (initLoginResp != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(2, initLoginResp);
      }
      if (loginResp != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(3, loginResp);
      }
      if (logoutResp != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(4, logoutResp);
      }
      if (getMsgResp != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(5, getMsgResp);
      }
      if (pushMsg != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(6, pushMsg);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      // Same order and null checks as the size pass, so the bytes written match the counted total.
      if (error != null) {
        output.writeMessage(1, error);
      }
      if (initLoginResp != null) {
        output.writeMessage(2, initLoginResp);
      }
      if (loginResp != null) {
        output.writeMessage(3, loginResp);
      }
      if (logoutResp != null) {
        output.writeMessage(4, logoutResp);
      }
      if (getMsgResp != null) {
        output.writeMessage(5, getMsgResp);
      }
      if (pushMsg != null) {
        output.writeMessage(6, pushMsg);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.Response mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1; repeated error records merge into one Error, with later scalars
          // overwriting earlier ones.
          case 10: {
            if (error == null) {
              error = new Qchat.Error();
            }
            input.readMessage(error);
            break;
          }
          case 18: {
            if (initLoginResp == null) {
              initLoginResp = new Qchat.InitLoginResp();
            }
            input.readMessage(initLoginResp);
            break;
          }
          case 26: {
            if (loginResp == null) {
              loginResp = new Qchat.LoginResp();
            }
            input.readMessage(loginResp);
            break;
          }
          case 34: {
            if (logoutResp == null) {
              logoutResp = new Qchat.LogoutResp();
            }
            input.readMessage(logoutResp);
            break;
          }
          // Tag 42 is field 5; the GetMsgResp created here keeps nothing from its body since its
          // reader skips every field.
          case 42: {
            if (getMsgResp == null) {
              getMsgResp = new Qchat.GetMsgResp();
            }
            input.readMessage(getMsgResp);
            break;
          }
          // Tag 50 is field 6; repeated push records merge, so their Msg lists concatenate through
          // PushMsg's appending reader.
          case 50: {
            if (pushMsg == null) {
              pushMsg = new Qchat.PushMsg();
            }
            input.readMessage(pushMsg);
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh Response.
     */
    public static Qchat.Response parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.Response(), data);
    }

    public static Qchat.Response parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.Response().mergeFrom(input);
    }
  }


  /**
   * Outermost record: a uint32 type code as field 1 plus an optional Request as field 2 and an
   * optional Response as field 3; the code does not require exactly one of the two to be set.
   */
  public static final class Packet extends
      com.google.protobuf.nano.MessageNano {

    private static volatile Qchat.Packet[] _emptyArray;
    public static Qchat.Packet[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Qchat.Packet[0];
          }
        }
      }
      return _emptyArray;
    }

    // optional uint32 msgType = 1;
    public int msgType;
    // optional Request req = 2;
    public Qchat.Request req;
    // optional Response resp = 3;
    public Qchat.Response resp;

    public Packet() {
      clear();
    }

    /**
     * Resets the type to zero and drops both sub-message references.
     */
    public Qchat.Packet clear() {
      msgType = 0;
      req = null;
      resp = null;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      // Example: msgType = 3 with only a Request whose own size is 4 gives 2 bytes for field 1 and
      // 1 + 1 + 4 = 6 bytes for field 2, 8 in total.
      int size = super.computeSerializedSize();
      if (msgType != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeUInt32Size(1, msgType);
      }
      if (req != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(2, req);
      }
      if (resp != null) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                .computeMessageSize(3, resp);
      }
      return size;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
      // Writes the type first, then the request and response, matching the size pass so a length
      // prefix written by an enclosing caller stays correct.
      if (msgType != 0) {
        output.writeUInt32(1, msgType);
      }
      if (req != null) {
        output.writeMessage(2, req);
      }
      if (resp != null) {
        output.writeMessage(3, resp);
      }
      super.writeTo(output);
    }

    @Override
    public Qchat.Packet mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      // Tag 8 reads the type, tags 18 and 26 merge into the request and response, creating them on
      // first sight; other tags are skipped.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            msgType = input.readUInt32();
            break;
          }
          case 18: {
            if (req == null) {
              req = new Qchat.Request();
            }
            input.readMessage(req);
            break;
          }
          case 26: {
            if (resp == null) {
              resp = new Qchat.Response();
            }
            input.readMessage(resp);
            break;
          }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh Packet, the usual entry point for decoding a received
     * frame's payload.
     */
    public static Qchat.Packet parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Qchat.Packet(), data);
    }

    /**
     * Reads from a positioned stream into a fresh Packet, leaving the stream just past the last
     * field consumed.
     */
    public static Qchat.Packet parseFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
      return new Qchat.Packet().mergeFrom(input);
    }
  }
}
