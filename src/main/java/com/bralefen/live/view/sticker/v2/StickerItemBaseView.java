/*
 * Places a sticker view where its data's rectF says and edits that rect as fingers act on it.
 * onTouchDown records the points that onTouchMove offsets from. onPointerDown records the size
 * that scale multiplies. Subclasses show their content in bindData.
 */
package com.bralefen.live.view.sticker.v2;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A sticker on the room's sticker layer (StickerViewV2): it stands where its data's rectF says,
 * follows the finger that drags it and, for a pinch, grows or shrinks about its centre.
 */
public abstract class StickerItemBaseView extends FrameLayout {
    /**
     * The touch methods write into this object's rectF and then call place(), so the data follows
     * where the view stands.
     */
    public StickerItemData data;
    /**
     * The size when the second finger went down. Scale factors apply to this size, not to the
     * current one.
     */
    private float baseWidth;
    private float baseHeight;

    public StickerItemBaseView(Context context) {
        super(context);
    }

    /**
     * bindData runs before place(), and place() does nothing until the data has a rectF.
     */
    public void setData(StickerItemData data) {
        this.data = data;
        bindData(data);
        place();
    }

    /** Shows the sticker's picture or text. */
    protected abstract void bindData(StickerItemData data);

    public StickerItemData.StickerItemType getType() {
        return data == null ? null : data.type;
    }

    /**
     * Only stores the text; a subclass that shows text must redraw it.
     */
    public void updateText(String text) {
        data.text = text;
    }

    protected void place() {
        RectF rect = data == null ? null : data.rectF;
        if (rect == null) {
            return;
        }
        // The size is rounded to whole pixels, while setX and setY keep fractional positions.
        setLayoutParams(new FrameLayout.LayoutParams(Math.round(rect.width()), Math.round(rect.height())));
        setX(rect.left);
        setY(rect.top);
    }

    /**
     * Needs data with a non-null rectF. Example: sticker at (50,80) and finger down at (200,300);
     * a move to (230,290) puts the sticker at (80,70).
     */
    public void onTouchDown(float x, float y) {
        if (data.downPoint == null) {
            data.downPoint = new PointF();
        }
        if (data.startPoint == null) {
            data.startPoint = new PointF();
        }
        data.downPoint.set(x, y);
        data.startPoint.set(data.rectF.left, data.rectF.top);
    }

    public void onTouchMove(float x, float y) {
        data.rectF.offsetTo(data.startPoint.x + x - data.downPoint.x, data.startPoint.y + y - data.downPoint.y);
        place();
    }

    public void onTouchUp() {
    }

    public void onPointerDown(float x, float y) {
        baseWidth = data.rectF.width();
        baseHeight = data.rectF.height();
    }

    /**
     * Example: a base of 100 by 60 with scale 1.5 gives 150 by 90 about the current centre. Scale
     * 1 returns to the size recorded at onPointerDown.
     */
    public void scale(float scale) {
        float centerX = data.rectF.centerX();
        float centerY = data.rectF.centerY();
        float halfWidth = baseWidth * scale / 2f;
        float halfHeight = baseHeight * scale / 2f;
        data.rectF.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        place();
    }
}
