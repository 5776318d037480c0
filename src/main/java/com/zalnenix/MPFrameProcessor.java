// Stand-in for a MediaPipe graph run on the camera's texture frames (an engine part, not in this build): no graph runs, so no packet ever comes to a callback; each frame is handed back at once.
package com.zalnenix;

import android.content.Context;

import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCallback;
import com.google.mediapipe.framework.PacketCreator;

import java.util.Map;

public class MPFrameProcessor {
    private final PacketCreator packetCreator = new PacketCreator();

    public MPFrameProcessor(Context context, long nativeContext, String graphName, String inputStream, String outputStream) {
    }

    public PacketCreator getPacketCreator() {
        return packetCreator;
    }

    public void setInputSidePackets(Map<String, Packet> inputSidePackets) {
    }

    public void addPacketCallback(String outputStream, PacketCallback callback) {
    }

    public void onNewFrame(AppTextureFrame frame) {
        frame.release();
    }

    public void close() {
    }
}
