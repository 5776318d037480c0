package com.rendering.utils;

/** Hears when the beauty renderer's body segmentation (pelnotec) of a frame begins and ends. */
public interface PelnotecDetectCb {
    void onPelnotecDetectBegin(long timestamp);

    void onPelnotecDetectEnd();
}
