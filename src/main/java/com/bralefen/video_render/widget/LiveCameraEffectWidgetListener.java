package com.bralefen.video_render.widget;

/** Errors of the camera's effect engine (effect type or code, and its detail). */
public interface LiveCameraEffectWidgetListener {
    void onByteEffectError(int type, Object extra);
}
