package com.bralefen.imchat.model;

/**
 * Asks an open chat to close; type 1 closes the chat view.
 */
public class ColoseEventBusModel {
    public int type;

    public ColoseEventBusModel() {
    }

    public ColoseEventBusModel(int type) {
        this.type = type;
    }
}
