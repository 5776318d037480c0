package com.bralefen.video_render;

/** A downloaded gesture effect handed to the render engine: its id and the folder it sits in. */
public class GestureTransferInfo {
    public final String id;
    public final String path;

    public GestureTransferInfo(String id, String path) {
        this.id = id;
        this.path = path;
    }
}
