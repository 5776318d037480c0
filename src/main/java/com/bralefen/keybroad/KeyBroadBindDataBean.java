package com.bralefen.keybroad;

/**
 * The height a keyboard panel takes when it has its own size instead of the system keyboard's:
 * one height for portrait and one for landscape, in pixels.
 */
public class KeyBroadBindDataBean {

    public int portraitHeight;
    public int landscapeHeight;

    public KeyBroadBindDataBean(int portraitHeight, int landscapeHeight) {
        this.portraitHeight = portraitHeight;
        this.landscapeHeight = landscapeHeight;
    }
}
