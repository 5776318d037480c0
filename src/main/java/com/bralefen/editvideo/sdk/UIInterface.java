package com.bralefen.editvideo.sdk;

/**
 * What a BaseMediaCtrl tells its owner: completion, error (what, extra), prepared and the end of
 * a seek; in the engine's obfuscated callback names, c asks whether frames are wanted, e/g are
 * position updates and f/h progress (state, progress).
 */
public interface UIInterface {
    void onCompletion(BaseMediaCtrl mediaCtrl);

    void onError(BaseMediaCtrl mediaCtrl, int what, int extra);

    boolean c();

    void onPrepared(BaseMediaCtrl mediaCtrl);

    void e(BaseMediaCtrl mediaCtrl, int position);

    void f(BaseMediaCtrl mediaCtrl, int state, int progress);

    void g(BaseMediaCtrl mediaCtrl, int position);

    void h(BaseMediaCtrl mediaCtrl, int state, int progress);

    void onSeekComplete();
}
