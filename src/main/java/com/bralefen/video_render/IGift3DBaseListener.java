package com.bralefen.video_render;

/** What a 3D gift or avatar layer tells its owner, and asks of it. */
public interface IGift3DBaseListener {
    int onNotify(int what, int extra, String msg);

    String onRequireMessage(int what, String type);
}
