/*
 * Decodes a byte stream into PushMessage2 objects, keeping leftover bytes of an incomplete frame
 * until more data arrives. Each parse appends the new bytes to a shared cache and runs a state
 * machine from the start of the cache. State 0 reads the header, state 4 the property length,
 * state 6 newline-separated key:value properties, and state 2 the content entries. After each
 * complete frame the remaining bytes are compacted to index 0, so the cache always begins at an
 * unparsed frame. Any exception or bad header discards the whole cache.
 */
package com.qihoo.pushsdk.parser;

import com.qihoo.pushsdk.core.Parser;
import com.qihoo.pushsdk.message.MessageContent;
import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 消息解析
 */
public class MessageParser implements Parser<PushMessage2> {

    private static final String TAG = "a";

    /**
     * Static, so all MessageParser instances share one 5 MB buffer. Its limit marks the end of
     * buffered bytes and its position marks the parse point.
     */
    private static ByteBuffer cache = ByteBuffer.allocate(5 * 1024 * 1024);

    static {
        // The limit starts at 0 so the cache begins empty.
        cache.limit(0);
    }

    /**
     * 把读到的数据追加到缓存
     */
    private synchronized ByteBuffer appendToCache(ByteBuffer buffer, int len) {
        // Writes after the existing bytes and then rewinds to 0. Example: 3 leftover bytes plus a
        // 10-byte read gives limit 13, new bytes at 3 to 12. The limit plus len must stay within
        // capacity, or limit() throws.
        cache.position(cache.limit());
        cache.limit(cache.limit() + len);
        // Copies from index 0 of the source array, ignoring its position. This relies on the
        // caller having cleared the buffer before reading into it.
        cache.put(buffer.array(), 0, len);
        cache.position(0);

        // Dumps every buffered byte as a signed integer at verbose level.
        byte[] array = cache.array();
        LogUtils.v(TAG, "!===start==append======================!");
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < cache.limit(); i++)
            builder.append((int) array[i] + ",");
        builder.append("]");
        LogUtils.v(TAG, builder.toString());
        LogUtils.v(TAG, "!===end==append======================!");

        return cache;
    }

    @Override
    public List<PushMessage2> parse(ByteBuffer buffer, int len) {
        // The returned list holds only complete frames. A partial frame stays in the cache and is
        // parsed again from its header on the next call.
        buffer = this.appendToCache(buffer, len);
        return this.parseMessages(buffer);
    }

    private List<PushMessage2> parseMessages(ByteBuffer buffer) {
        List<PushMessage2> list = new ArrayList<>();
        try {
            // Frame layout: short version, short opCode, unsigned short property length, property
            // text, and for content-bearing codes an int content length followed by entries.
            int state = 0;
            int propertyLen = 0;
            short version = 5;
            short opCode = 0;

            PushMessage2 msg = null;
            // State 6 runs even with no bytes left, so a frame whose properties are empty ends here.
            while (buffer.hasRemaining() || state == 6) {
                switch (state) {
                    case 0:
                        if (buffer.remaining() < 4) {
                            return list;
                        }
                        // The header needs 4 bytes. With fewer, the loop returns and the position
                        // is later rewound by appendToCache.
                        version = buffer.getShort();
                        LogUtils.v(TAG, "version:" + version);
                        opCode = buffer.getShort();
                        LogUtils.v(TAG, "opCode:" + opCode);
                        msg = new PushMessage2(version, opCode);
                        LogUtils.v(TAG, String.format(Locale.ENGLISH, "new message version:%d,opCode:%d", version, opCode));
                        // Only version 5 and opcodes 0 to 20 are accepted. Anything else resets
                        // the cache and throws, which the catch below turns into returning the
                        // messages parsed so far.
                        if (opCode < 0 || opCode > 20 || version != 5) {
                            this.reset();
                            throw new IllegalArgumentException(String.format(Locale.ENGLISH, "opCode:%d is incorrect", opCode));
                        }
                        // A pong is just the 4-byte header. compact() moves the remaining bytes
                        // to position 0 of the cache for the next message.
                        if (opCode == 1) { // pong消息
                            msg.putProperty("op", String.valueOf(opCode));
                            list.add(msg);
                            if (buffer.hasRemaining()) {
                                buffer.compact();
                                buffer.flip();
                            } else
                                this.reset();
                            break;
                        }
                        state = 4;
                        break;
                    case 2:
                        // Position 6 or more means the 4-byte header and the 2-byte property
                        // length were consumed, and 4 bytes are needed for the int content length.
                        if (buffer.position() >= 6 && buffer.remaining() >= 4) {
                            LogUtils.d(TAG, String.format(Locale.ENGLISH, "property length:%d,position:%d,length:%d",
                                    propertyLen, buffer.position(), buffer.limit()));
                            int dataLen = buffer.getInt();
                            // A zero content length ends the frame with no contents.
                            if (dataLen >= 0 && buffer.remaining() >= dataLen) {
                                int pdl = 0; // property data length
                                // Each entry is a long, an int and an int length followed by that
                                // many bytes, so 16 bytes plus the payload count toward dataLen.
                                // Example: dataLen 26 fits one entry with a 10-byte payload. A
                                // non-positive or unavailable payload length stops the loop.
                                while (buffer.remaining() > 16 && pdl < dataLen) {
                                    long mid = buffer.getLong();
                                    int mt = buffer.getInt();
                                    int pll = buffer.getInt();
                                    pdl += 16 + pll;
                                    if (buffer.remaining() < pll || pll <= 0)
                                        break;
                                    byte[] pcListBytes = new byte[pll];
                                    buffer.get(pcListBytes);
                                    msg.addContent(new MessageContent(mid, mt, pcListBytes));
                                }
                                // Bytes of the next frame remain, so they are compacted to index 0
                                // and parsing starts again at the header.
                                if (buffer.hasRemaining()) {
                                    buffer.compact();
                                    buffer.flip();
                                    list.add(msg);
                                    state = 0;
                                    break;
                                } else {
                                    // The frame ended exactly at the end of the buffer, so the
                                    // cache is emptied before returning.
                                    if (msg != null) {
                                        this.reset();
                                        list.add(msg);
                                    }
                                    return list;
                                }
                            } else
                                return list;
                        } else
                            return list;
                    case 6:
                        if (msg == null)
                            msg = new PushMessage2(version, opCode);
                        // Each message records its opcode as the "op" property, which
                        // MessageDispatcher relies on for sent messages.
                        msg.putProperty("op", String.valueOf(opCode));
                        if (buffer.remaining() >= propertyLen) {
                            byte[] propBytes = new byte[propertyLen];
                            buffer.get(propBytes);
                            String propertyResult = new String(propBytes, 0, propertyLen, Charset.defaultCharset());
                            LogUtils.v(TAG, "propContent : " + propertyResult);
                            // Lines are split on ':'. Keys starting with "addr" need exactly three
                            // parts and keep "host:port" as the value, so "addr:h:p" stores "h:p".
                            // Other lines need one part (empty value) or two parts, and lines with
                            // any other count are dropped.
                            String[] pairs = propertyResult.split("\n");
                            String keyValue;
                            for (int i = 0; i < pairs.length; i++) {
                                try {
                                    keyValue = new String(pairs[i].getBytes(), "UTF-8");
                                } catch (Exception e) {
                                    keyValue = new String(pairs[i].getBytes());
                                }
                                LogUtils.v(TAG, String.format("push message property:%s", keyValue));
                                String[] resArr = pairs[i].split(":");
                                if (resArr[0].startsWith("addr")) {
                                    if (resArr.length == 3)
                                        msg.putProperty(resArr[0], resArr[1] + ":" + resArr[2]);
                                } else if (resArr.length == 2) {
                                    msg.putProperty(resArr[0], resArr[1]);
                                } else if (resArr.length == 1)
                                    msg.putProperty(resArr[0], "");
                            }
                            LogUtils.d(TAG, "message parser : " + msg.toString());
                            // 这些操作码的消息只有属性，没有内容
                            if (opCode == 6 || opCode == 7 || opCode == 9 || opCode == 4
                                    || opCode == 16 || opCode == 17) {
                                list.add(msg);
                                if (buffer.hasRemaining()) {
                                    buffer.compact();
                                    buffer.flip();
                                } else
                                    this.reset();
                                state = 0;
                                break;
                            } else {
                                // Other opcodes carry content entries after the properties.
                                state = 2;
                                break;
                            }
                        } else
                            return list;
                    // Reached from state 0. propertyLen is read as an unsigned short.
                    case 4:
                        if (buffer.remaining() >= 2) {
                            propertyLen = buffer.getShort() & 0xFFFF;
                            state = 6;
                            break;
                        } else
                            return list;
                }
            }
        } catch (Exception e) {
            // Any failure, including an IllegalArgumentException raised above, discards all
            // buffered bytes, so a corrupt stream cannot stall later frames.
            this.reset();
        }
        return list;
    }

    @Override
    public synchronized void reset() {
        // Empties the cache by setting position and limit to 0. It is also called by
        // NetworkLoop.closeConnection so a new connection starts with no leftover bytes.
        cache.position(0);
        cache.limit(0);
    }
}
