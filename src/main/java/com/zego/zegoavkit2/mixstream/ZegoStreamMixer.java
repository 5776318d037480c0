// Stand-in for the Zego stream mixer: mixing runs in the engine's cloud, which this host can't reach, so every request is refused.
package com.zego.zegoavkit2.mixstream;

/** Starts, updates and stops the cloud mix of several streams. */
public class ZegoStreamMixer {

    // error code of a request the engine could not take
    private static final int ERROR_NO_ENGINE = -1;

    private IZegoMixStreamExCallback callback;

    public void setMixStreamExCallback(IZegoMixStreamExCallback callback) {
        this.callback = callback;
    }

    /** Sends the mix task; the callback hears the result. Returns whether the request was taken. */
    public boolean mixStreamEx(ZegoMixStreamConfig config, String mixStreamID) {
        IZegoMixStreamExCallback c = callback;
        if (c != null) {
            c.onMixStreamExConfigUpdate(ERROR_NO_ENGINE, mixStreamID, new ZegoMixStreamResultEx());
        }
        return false;
    }
}
