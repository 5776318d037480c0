package com.bralefen.video_render;

import com.bralefen.video_render.base.IBaseCameraControl;

/**
 * The view that owns a render item's surface (RenderItemBaseSurface): it hears the item's first
 * frame and each later frame, keeps the mirror and camera control, and runs work on its render
 * thread.
 */
public interface IRenderItemBaseControler {
    void setCameraControl(IBaseCameraControl cameraControl);

    boolean isLiveMirror();

    void setLiveMirror(boolean mirror);

    void runInRunderThread(Runnable run);

    IWarningListener getWarningListener();

    /** The item's first frame: its uid, rotation, stream and kind. */
    void onFirstFrameAvailable(String path, int rotate, String url, RenderItemInfo.RenderType type);

    void onFrameAvailable();
}
