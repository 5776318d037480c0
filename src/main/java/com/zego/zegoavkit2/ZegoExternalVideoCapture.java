package com.zego.zegoavkit2;

import java.util.HashMap;
import java.util.Map;

/** Registers the factory of the outside video source, per publish channel. */
public class ZegoExternalVideoCapture {

    private static final Map<Integer, ZegoVideoCaptureFactory> FACTORIES = new HashMap<>();

    /** Sets (or, with null, clears) the factory the engine asks for the channel's video source. */
    public static synchronized void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channelIndex) {
        if (factory == null) {
            FACTORIES.remove(channelIndex);
        } else {
            FACTORIES.put(channelIndex, factory);
        }
    }
}
