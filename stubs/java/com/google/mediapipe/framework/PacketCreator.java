// Stand-in for MediaPipe (com.google.mediapipe.framework.PacketCreator): makes input (side) packets.
package com.google.mediapipe.framework;

public class PacketCreator {
    public Packet createBool(boolean value) {
        return new Packet(value, 0L);
    }

    public Packet createInt32(int value) {
        return new Packet(value, 0L);
    }
}
