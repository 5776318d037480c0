/*
 * Touch callbacks for a start, and for moves reporting an emoji, page index and four coordinates.
 */
package com.bralefen.face.facehelper;

import com.bralefen.face.model.EmojiModel;

public interface GitTouchListener {
    public void onTouchStart();
    public void onTouchMove(EmojiModel item, int pageIndex,
                            float xIcon, float yIcon, float xLeft, float yTop);
}
