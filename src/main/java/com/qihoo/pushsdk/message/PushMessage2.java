package com.qihoo.pushsdk.message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One frame of the push protocol, as MessageParser reads it: version and op code (two shorts), the
 * length of the properties (a short) and the properties as "key:value" lines; a frame with contents
 * then holds their length (an int) and each content as message id (long), type (int), payload length
 * (int) and payload.
 */
public class PushMessage2 {
    public static final short VERSION = 5;

    private final short version;
    private final short opCode;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<MessageContent> contents = new ArrayList<>();

    public PushMessage2(short version, short opCode) {
        this.version = version;
        this.opCode = opCode;
        properties.put("op", String.valueOf(opCode));
    }

    public int getOpCode() {
        return opCode;
    }

    /** The kind of message: its op code. */
    public int getType() {
        return opCode;
    }

    public void putProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /** The property "extra" of a bind or unbind (the alias it names), or the default. */
    public String getExtra(String defaultValue) {
        String extra = properties.get("extra");
        return extra == null ? defaultValue : extra;
    }

    public void addContent(MessageContent content) {
        contents.add(content);
    }

    public List<MessageContent> getContents() {
        return contents;
    }

    /** The frame's bytes, ready to write (the "op" property that the parser adds is not sent). */
    public ByteBuffer toByteBuffer() {
        StringBuilder props = new StringBuilder();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            if (!"op".equals(e.getKey())) {
                props.append(e.getKey()).append(':').append(e.getValue()).append('\n');
            }
        }
        byte[] propBytes = props.toString().getBytes(StandardCharsets.UTF_8);
        int dataLen = 0;
        for (MessageContent c : contents) {
            dataLen += 16 + c.payload.length;
        }
        ByteBuffer buf = ByteBuffer.allocate(6 + propBytes.length + (contents.isEmpty() ? 0 : 4 + dataLen));
        buf.putShort(version).putShort(opCode).putShort((short) propBytes.length).put(propBytes);
        if (!contents.isEmpty()) {
            buf.putInt(dataLen);
            for (MessageContent c : contents) {
                buf.putLong(c.messageId).putInt(c.messageType).putInt(c.payload.length).put(c.payload);
            }
        }
        buf.flip();
        return buf;
    }

    @Override
    public String toString() {
        return "PushMessage2{op=" + opCode + ", properties=" + properties + ", contents=" + contents.size() + "}";
    }
}
