package com.bralefen.keybroad;

/**
 * Keyboard heights shared by every chat input bar: the last height the system keyboard took (kept
 * across launches by KeyBroadGlobal) and the smallest height change that counts as a keyboard.
 */
public class KeyBroadLayoutGlobal {

    static int systemKeyBroadHeight;
    static int minKeyBroadHeight;

    public static int getSystemKeyBroadHeight() {
        return systemKeyBroadHeight;
    }

    public static int getMinKeyBroadHeight() {
        return minKeyBroadHeight;
    }
}
