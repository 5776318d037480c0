package com.bralefen.live.view.sticker.v2;

import android.content.Context;

import com.bralefen.utils.DisplayUtils;

/** The host's own picture as a sticker, inside a 5dp margin (the margin that the sync leaves out). */
public class StickerLocalImageView extends StickerNetImageView {

    public StickerLocalImageView(Context context) {
        super(context);
        int padding = DisplayUtils.dip2px(5.0f);
        setPadding(padding, padding, padding, padding);
    }
}
