package com.bralefen.live.view.sticker.v2;

import java.util.ArrayList;

/** The stickers of the room as kept between lives (one list for portrait, one for landscape). */
public class StickerCacheData {
    public ArrayList<StickerItemData> list;
}
