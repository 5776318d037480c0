package com.bralefen.comm.im.packet;

import com.bralefen.comm.im.ConnectionState;

/** The current sign-in state of the connection (action 8). */
public class CurrentStatePacket extends Packet {

    private final ConnectionState state;

    public CurrentStatePacket(int appId, ConnectionState state) {
        super(8, appId);
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }
}
