/*
 * A callback pair that reports microphone on/off and speaking-state changes as booleans.
 */
package com.bralefen.proom.virtualview;

public interface ISpeakChange {
    void onMicStateChanged(boolean micOn);

    void onSpeakingChanged(boolean speaking);
}
