package com.rendering.utils;

/** Hears the beauty renderer's errors: the kind (-1000 a beauty failure) and its code. */
public interface RenderErrCb {
    void onErr(int p1, int p2);
}
