/*
 * Writes the data's text, centred and white, over the picture that StickerNetImageView loads. The
 * text view is added after the image, so it draws on top.
 */
package com.bralefen.live.view.sticker.v2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A text sticker of the sticker panel: the host's words over the sticker's picture. */
public class StickerNetTextView extends StickerNetImageView {
    private final TextView textView;

    public StickerNetTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void bindData(StickerItemData data) {
        // The picture is bound first, then the text from the same data.
        super.bindData(data);
        textView.setText(data.text);
    }

    @Override
    public void updateText(String text) {
        // Keeps the stored text and the shown text in step.
        super.updateText(text);
        textView.setText(text);
    }
}
