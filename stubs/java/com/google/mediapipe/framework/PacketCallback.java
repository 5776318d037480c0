// Stand-in for MediaPipe (com.google.mediapipe.framework.PacketCallback): takes the packets of a graph's output stream.
package com.google.mediapipe.framework;

public interface PacketCallback {
    void process(Packet packet);
}
