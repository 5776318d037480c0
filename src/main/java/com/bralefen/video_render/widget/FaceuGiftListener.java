package com.bralefen.video_render.widget;

/** End of a face-effect gift shown on the host's camera. */
public interface FaceuGiftListener {
    void onGiftEnd();

    void onGiftError();
}
