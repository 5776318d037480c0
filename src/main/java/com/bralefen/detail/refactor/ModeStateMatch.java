package com.bralefen.detail.refactor;

/** Matches the watched room to the kind of mode that shows it. */
public class ModeStateMatch {
    public enum State {
        LIVE, GAME, PROOM
    }
}
