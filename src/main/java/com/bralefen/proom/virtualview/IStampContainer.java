package com.bralefen.proom.virtualview;

/** A group that a gift stamp registers with; it hands the stamp up to the seat that keeps it. */
public interface IStampContainer {
    void setStampView(ProomStampView stampView);
}
