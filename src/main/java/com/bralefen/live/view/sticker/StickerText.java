package com.bralefen.live.view.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

/** A sticker whose images carry a line of text that the anchor writes (checked by the server). */
public class StickerText extends StickerImp {
    private String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerText(String text) {
        this.text = text;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }

    /** The text is written over the images, centred, a third of the sticker high. */
    @Override
    protected void drawContent(Canvas canvas, RectF rect) {
        super.drawContent(canvas, rect);
        if (!TextUtils.isEmpty(text)) {
            textPaint.setTextSize(rect.height() / 3);
            float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, rect.centerX(), y, textPaint);
        }
    }
}
