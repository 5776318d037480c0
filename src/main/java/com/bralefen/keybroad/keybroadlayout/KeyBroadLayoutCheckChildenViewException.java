package com.bralefen.keybroad.keybroadlayout;

/**
 * A module's panel is missing or not a direct child of the KeyBroadLayout.
 */
public class KeyBroadLayoutCheckChildenViewException extends Exception {

    public KeyBroadLayoutCheckChildenViewException(String message) {
        super(message);
    }
}
