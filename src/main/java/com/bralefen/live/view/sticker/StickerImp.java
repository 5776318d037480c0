package com.bralefen.live.view.sticker;

/**
 * The sticker made for a sticker item: a local picture, a text sticker (StickerText) or a
 * downloaded image sticker.
 */
public class StickerImp extends Sticker {

    public static StickerImp create(boolean localImage, boolean isText, String text) {
        StickerImp sticker = isText ? new StickerText(text) : new StickerImp();
        sticker.isLocalImage = localImage;
        return sticker;
    }

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }
}
