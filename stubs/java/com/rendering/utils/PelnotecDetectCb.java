// Stand-in for the beauty renderer's body-segmentation callback (com.rendering, a GL renderer not in this build): the interface the camera views hand it.
package com.rendering.utils;

/** Hears when the beauty renderer's body segmentation (pelnotec) of a frame begins and ends. */
public interface PelnotecDetectCb {
    void onPelnotecDetectBegin(long timestamp);

    void onPelnotecDetectEnd();
}
