/*
 * An immutable holder for a single boolean, play, read through getPlay().
 */
package com.bralefen.sayhello.send;

public final class VoicePlayPayLoad {
    private final boolean play;

    public final boolean getPlay() {
        return this.play;
    }

    public VoicePlayPayLoad(boolean play) {
        this.play = play;
    }
}
