/*
 * Callbacks that receive an EmojiModel to add, send as GIF, or delete.
 */
package com.bralefen.face.facehelper;

import com.bralefen.face.model.EmojiModel;

public interface EmojiOnSendListener {
    void addEmoji(EmojiModel model);
    void sendGif(EmojiModel model);
    void deleteEmoji(EmojiModel model);
}
