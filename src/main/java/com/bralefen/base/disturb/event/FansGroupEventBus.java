package com.bralefen.base.disturb.event;

/** Asks the live screen of this anchor (uid) to open its fans group panel. */
public class FansGroupEventBus {
    public final String uid;

    public FansGroupEventBus(String uid) {
        this.uid = uid;
    }
}
