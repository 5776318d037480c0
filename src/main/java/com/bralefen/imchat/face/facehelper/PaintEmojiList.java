package com.bralefen.imchat.face.facehelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A text laid out for drawing with a Paint: its pieces in order and the width they take.
 */
public class PaintEmojiList {

    public List<EmojiText> lines = new ArrayList<>();
    public float totalWidth;
}
