package com.bralefen.video_render.widget;

/** Told each time a widget's picture has a new frame. */
public interface LiveWidgetUpdateFrameListener {
    void onUpdateFrame();
}
