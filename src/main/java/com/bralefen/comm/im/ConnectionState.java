package com.bralefen.comm.im;

/** States of the long connection that the chat-room client reports in a StateChangedPacket. */
public enum ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    AuthFailed
}
