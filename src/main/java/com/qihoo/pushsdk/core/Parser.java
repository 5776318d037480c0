package com.qihoo.pushsdk.core;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Turns the bytes read from the push connection into messages; bytes of a frame that is not
 * complete yet are kept until the next read.
 */
public interface Parser<T> {
    List<T> parse(ByteBuffer buffer, int len);

    /** Drops the kept bytes (a new connection starts with none). */
    void reset();
}
