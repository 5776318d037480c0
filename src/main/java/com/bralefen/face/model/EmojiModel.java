/*
 * Mutable holder for one emoji's name, path, tag, size, order, flags and duration.
 */
package com.bralefen.face.model;

public class EmojiModel {
    public String emojiName;
    public String emojiPath;
    public String emojiTag;
    public int emojiWidth;
    public int emojiHeight;
    public int emojiOrder;
    public int emojiFlags;
    public int emojiDuration;

    public EmojiModel(){
        emojiFlags = 0;
    }
}
