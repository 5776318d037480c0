// Stand-in for MediaPipe (com.google.mediapipe.framework.PacketGetter): reads typed values out of packets.
package com.google.mediapipe.framework;

import java.util.ArrayList;
import java.util.List;

public final class PacketGetter {
    private PacketGetter() {
    }

    public static boolean getBool(Packet packet) {
        return (Boolean) packet.getValue();
    }

    /** The packet's list of messages, each read with parser. */
    public static <T> List<T> getProtoVector(Packet packet, ProtoParser<T> parser) {
        List<T> result = new ArrayList<>();
        for (Object element : (List<?>) packet.getValue()) {
            result.add(parser.parse(element));
        }
        return result;
    }
}
