/*
 * Carries the new connection state under action 4; getState hands back the same ConnectionState
 * given to the constructor.
 */
package com.bralefen.comm.im.packet;

import com.bralefen.comm.im.ConnectionState;

/** The long connection changed state (action 4). */
public class StateChangedPacket extends Packet {

    private final ConnectionState state;

    public StateChangedPacket(int appId, ConnectionState state) {
        super(4, appId);
        this.state = state;
    }

    public Enum<?> getState() {
        return state;
    }
}
