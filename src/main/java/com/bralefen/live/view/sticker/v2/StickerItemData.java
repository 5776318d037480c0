package com.bralefen.live.view.sticker.v2;

import android.graphics.PointF;
import android.graphics.RectF;

import com.bralefen.utils.DisplayUtils;

import java.util.UUID;

/**
 * One sticker on the room: its kind, picture (local file and uploaded address) or text, its place
 * on the sticker layer, and the finger that moves it (where it went down, where the sticker was
 * then).
 */
public class StickerItemData {
    public enum StickerItemType {
        LOCAL, IMAGE, TEXT, PROGRAM_LIST
    }

    private static final float TOUCH_SLOP = DisplayUtils.dip2px(5.0f);

    public StickerItemType type;
    private String sid;
    public String rid;
    public String fileUrl;
    public String s3Url;
    public String text;
    public int originWidth;
    public int originHeight;
    public RectF rectF;
    public PointF startPoint;
    public PointF downPoint;
    /** The server has reviewed it. */
    public boolean checked;

    public StickerItemData(StickerItemType type) {
        this.type = type;
        sid = UUID.randomUUID().toString();
    }

    public String getSid() {
        return sid;
    }

    /** The finger has gone further than a tap from where it went down. */
    public boolean isMove(float x, float y) {
        return downPoint != null && Math.hypot(x - downPoint.x, y - downPoint.y) > TOUCH_SLOP;
    }

    /** A tap: the finger came up on the sticker, near where it went down. */
    public boolean isClick(float x, float y) {
        return !isMove(x, y) && rectF != null && rectF.contains(x, y);
    }
}
