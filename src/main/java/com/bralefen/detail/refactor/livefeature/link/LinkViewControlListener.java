/*
 * Declares what a link view host supplies for rendering: a render item per stream and uid, render
 * type changes, SEI data with its length and timestamp, and whether the screen and surface are
 * ready.
 */
package com.bralefen.detail.refactor.livefeature.link;

import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;

public interface LinkViewControlListener {
    RenderItemInfo createRenderItem(String streamId, String uid, String logTag, boolean isMe, boolean isPublisher);

    void onRenderTypeChanged(String streamId, String uid, RenderItemInfo.RenderType renderType);

    boolean isScreenReady();

    boolean isSurfaceAttached();

    TargetScreenSurface getTargetSurface();

    void onSeiMeta(String logTag, int len, long ts, byte[] data);
}
