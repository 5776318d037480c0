/*
 * Each Sticker is paired in a StickerInfo with a StickWidget at the gift z-order. Widgets go on
 * and off the render engine's target only through show and hide, which do nothing until init has
 * given a target. Call init before adding stickers, because init does not show stickers already
 * kept. setEnabled(false) takes every widget off but keeps the list; setEnabled(true) puts them
 * back at each sticker's current rect. selectSticker sets the border flag on each kept sticker.
 */
package com.bralefen.live.hard;

import android.graphics.Rect;
import android.graphics.RectF;

import com.bralefen.env.WidgetZorder;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.StickWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's stickers on the live picture: each sticker is drawn by its own widget on the live's
 * render target, above the camera picture. While disabled (no preview yet, or in a link) the
 * stickers are kept but not drawn.
 */
public class StickerManager {
    private TargetScreenSurface target;
    /**
     * In adding order, one StickerInfo per sticker object.
     */
    private final List<StickerInfo> stickers = new ArrayList<>();
    private Sticker selected;
    private boolean enabled = true;

    public void init(TargetScreenSurface target) {
        this.target = target;
    }

    public void addSticker(Sticker sticker) {
        // Null, or a sticker object already added, is ignored.
        if (sticker == null || find(sticker) != null) {
            return;
        }
        StickerInfo info = new StickerInfo();
        info.setSticker(sticker);
        info.setStickWidget(new StickWidget(WidgetZorder.gift.ordinal(), sticker));
        stickers.add(info);
        // While disabled the sticker is only kept; the next setEnabled(true) shows it.
        if (enabled) {
            show(info);
        }
    }

    public void removeSticker(Sticker sticker) {
        StickerInfo info = find(sticker);
        if (info == null) {
            return;
        }
        // Taken off the target before it leaves the list, so no widget keeps drawing without its
        // info.
        hide(info);
        stickers.remove(info);
        if (selected == sticker) {
            selected = null;
        }
    }

    /** The sticker's text or place changed: its widget draws it again. */
    public void updateSticker(Sticker sticker) {
        StickerInfo info = find(sticker);
        // Nothing is redrawn for a sticker not added, or before init.
        if (info == null || info.getStickWidget() == null || target == null) {
            return;
        }
        info.getStickWidget().onStickerTextChange(sticker, target);
    }

    /** The chosen sticker shows its frame; the others lose theirs. */
    public void selectSticker(Sticker sticker) {
        selected = sticker;
        for (StickerInfo info : stickers) {
            Sticker s = info.getSticker();
            if (s != null) {
                // Every other sticker's flag is cleared, so passing null clears them all.
                s.setNeedDrawBorder(s == sticker);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        // Same state again adds or removes nothing, so no widget goes on the target twice.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        for (StickerInfo info : stickers) {
            if (enabled) {
                show(info);
            } else {
                hide(info);
            }
        }
    }

    private void show(StickerInfo info) {
        if (target == null || info.getStickWidget() == null || info.getSticker() == null) {
            return;
        }
        RectF r = info.getSticker().getRect();
        // Truncated to whole pixels: left 10.7 and right 30.2 become 10 and 30.
        Rect rect = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        // An empty rect, such as left 5.2 and right 5.9 becoming 5 and 5 (zero width), is passed
        // as null instead.
        VideoRenderEngine.INSTANCE.addWidget(info.getStickWidget(), target, rect.isEmpty() ? null : rect, DisplayMode.CLIP);
    }

    private void hide(StickerInfo info) {
        if (target != null && info.getStickWidget() != null) {
            VideoRenderEngine.INSTANCE.removeWidget(target, info.getStickWidget(), true);
        }
    }

    private StickerInfo find(Sticker sticker) {
        for (StickerInfo info : stickers) {
            // Matched by identity, not equals.
            if (info.getSticker() == sticker) {
                return info;
            }
        }
        return null;
    }
}
