// Stand-in for the beauty renderer's error callback (com.rendering, a GL renderer not in this build): the interface the camera views hand it.
package com.rendering.utils;

/** Hears the beauty renderer's errors: the kind (-1000 a beauty failure) and its code. */
public interface RenderErrCb {
    void onErr(int p1, int p2);
}
