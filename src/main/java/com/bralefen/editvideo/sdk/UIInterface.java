package com.bralefen.editvideo.sdk;

/**
 * What a BaseMediaCtrl tells its owner (the engine's obfuscated callback names): a completion, b
 * error (what, extra), c asks whether frames are wanted, d prepared, e/g position updates, f/h
 * progress (state, progress), and the end of a seek.
 */
public interface UIInterface {
    void a(BaseMediaCtrl mediaCtrl);

    void b(BaseMediaCtrl mediaCtrl, int what, int extra);

    boolean c();

    void d(BaseMediaCtrl mediaCtrl);

    void e(BaseMediaCtrl mediaCtrl, int position);

    void f(BaseMediaCtrl mediaCtrl, int state, int progress);

    void g(BaseMediaCtrl mediaCtrl, int position);

    void h(BaseMediaCtrl mediaCtrl, int state, int progress);

    void onSeekComplete();
}
