// Stand-in for Agora's native raw-audio pre-processing plugin, which is not in this build: registering hooks nothing.
package com.qihoo.livecloud.hostin.sdk.agora.extend;

/**
 * Hooks the link-mic audio before it is sent, so the live stream's audio (from the streaming
 * client) can be mixed into it. The native hook is not available, so registering keeps only the
 * state.
 */
public class AudioVideoPreProcessing {
    private StubStreamingClient mStreamingClient;
    private boolean mRegistered;
    private boolean mMixedAudio;

    public void setStreamingClient(StubStreamingClient client) {
        mStreamingClient = client;
    }

    public void registerPreProcessing() {
        mRegistered = true;
    }

    public void deregisterPreProcessing() {
        mRegistered = false;
    }

    public void openMixedAudio(boolean open) {
        mMixedAudio = open;
    }
}
