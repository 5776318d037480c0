package com.bralefen.pk;

/** An H5 page asks the live room to open a PK panel: 1 rank PK, 2 happy PK, 3 gift PK. */
public class PKTypeEvent {
    public final int type;

    public PKTypeEvent(int type) {
        this.type = type;
    }
}
