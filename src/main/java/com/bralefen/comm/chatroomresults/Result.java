package com.bralefen.comm.chatroomresults;

import java.io.Serializable;

/**
 * One chat-room result. type: 100 incoming message, 101/102 acknowledgements, 103 join result,
 * 201 member joined, 202 member quit. sn is the request's sequence number, reason the server's
 * error text.
 */
public class Result implements Serializable {

    private final int type;
    private final long sn;
    private final byte[] reason;

    public Result(int type, long sn, byte[] reason) {
        this.type = type;
        this.sn = sn;
        this.reason = reason;
    }

    public int getType() {
        return type;
    }

    public long getSn() {
        return sn;
    }

    public byte[] getReason() {
        return reason;
    }
}
