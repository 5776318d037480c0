package com.bralefen.imchat.ui.bean;

/**
 * Event: a screen over the live room (e.g. the payment dialog) asks the room's chat input to
 * switch mode; mode is the soft-input mode to apply.
 */
public class ChangeInputMode {

    public int mode;
}
