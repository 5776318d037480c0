package com.bralefen.imchat.face.facehelper;

import android.graphics.Bitmap;

/**
 * One piece of a laid-out line: plain text, or an emoji (its code as text, with the bitmap to
 * draw), and the width it takes.
 */
public class EmojiText {

    public String text;
    public Bitmap bitmap;
    public float width;

    public EmojiText(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
