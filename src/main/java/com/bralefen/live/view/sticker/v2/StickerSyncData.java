package com.bralefen.live.view.sticker.v2;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The stickers on a host's live, as the host uploads them ("sticker_info") and as watchers get
 * them through the "live_sticker" sync key: each sticker's id, kind (fenlei_id 1 own picture, 2
 * picture, 3 text), picture or text, and its place as fractions of the video.
 */
public class StickerSyncData {

    public StickerInfo sticker_info;

    public static class StickerInfo extends ArrayList<StickerSyncItemData> {
    }

    public static class StickerSyncItemData {
        public String unique_id;
        public String texiao_id;
        public int fenlei_id;
        public String image;
        public String text;
        /** left, top, right and bottom as fractions (0..1) of the video's width and height. */
        public RectF position;
    }
}
