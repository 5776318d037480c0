/*
 * Holds one page's index and its emoji list, which starts empty and non-null.
 */
package com.bralefen.face.model;

import java.util.ArrayList;
import java.util.List;

public class EmojiPageModel {
    public int pageIndex;
    public List<EmojiModel> emojis;

    public EmojiPageModel(){
        emojis = new ArrayList<>();
    }
}
