package com.bralefen.live.view.sticker.v2;

/** What the live screen that hosts the stickers (StickerViewV2) is told, and asked. */
public interface LiveStickerListener {
    String getLiveId();

    boolean isStickerDisabled();

    void onStickerShown();

    void onStickerTextUpdated();

    void onTextStickerClick(String text);

    void showDeleteArea(boolean show);

    void onDeleteAreaHover(boolean hover);
}
