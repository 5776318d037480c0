package com.bralefen.detail.refactor.livefeature.proom.smallgift;

import android.graphics.Rect;

import com.bralefen.bean.chat.ChatGift;

/**
 * A party-room seat's video cover as the small-gift layer sees it: where it stands on screen, and
 * the gifts that land on it.
 */
public interface IProomVideoCover {
    Rect getRect();

    int getWidth();

    int getHeight();

    int getVisibility();

    void onRecycle();

    void onGiftReceived(ChatGift giftChat);
}
