/*
 * Mutable holder pairing a sticker with its widget. Both start null and are set independently, so
 * a caller may find either one missing.
 */
package com.bralefen.live.hard;

import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.video_render.widget.StickWidget;

import org.jetbrains.annotations.Nullable;

/**
 * 贴图及其控件
 */
public final class StickerInfo {
    /**
     * Both fields are nullable by annotation, and no code here keeps them set together.
     */
    @Nullable
    private Sticker sticker;
    @Nullable
    private StickWidget stickWidget;

    @Nullable
    public final Sticker getSticker() {
        return sticker;
    }

    public final void setSticker(@Nullable Sticker sticker) {
        this.sticker = sticker;
    }

    @Nullable
    public final StickWidget getStickWidget() {
        return stickWidget;
    }

    public final void setStickWidget(@Nullable StickWidget stickWidget) {
        this.stickWidget = stickWidget;
    }
}
