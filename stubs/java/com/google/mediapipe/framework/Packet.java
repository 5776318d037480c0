// Stand-in for MediaPipe (com.google.mediapipe.framework.Packet): a value flowing through a graph, stamped with a time.
package com.google.mediapipe.framework;

public class Packet {
    private final Object value;
    private final long timestamp;

    public Packet(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    Object getValue() {
        return value;
    }
}
