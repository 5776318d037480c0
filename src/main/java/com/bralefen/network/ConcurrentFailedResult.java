package com.bralefen.network;

/**
 * Why one request of a ConcurrentDataLoader batch failed: the server's errno (or -1 for a network
 * failure) and its message.
 */
public class ConcurrentFailedResult {

    public final int errno;
    public final String msg;

    public ConcurrentFailedResult(int errno, String msg) {
        this.errno = errno;
        this.msg = msg;
    }
}
