package com.qihoo.pushsdk.net;

import java.nio.channels.SocketChannel;

/**
 * A change to a channel's selector registration, applied on the network loop's thread:
 * op 1 registers the channel, op 2 changes its interest set.
 */
class PendingChange {
    final SocketChannel channel;
    final int op;
    final int interestOps;

    PendingChange(SocketChannel channel, int op, int interestOps) {
        this.channel = channel;
        this.op = op;
        this.interestOps = interestOps;
    }
}
