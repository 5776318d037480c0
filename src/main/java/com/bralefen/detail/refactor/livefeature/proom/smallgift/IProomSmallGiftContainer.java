package com.bralefen.detail.refactor.livefeature.proom.smallgift;

import com.bralefen.bean.chat.ChatGift;

/** The layer over the party room's seats where small gifts show on their receiver's seat. */
public interface IProomSmallGiftContainer {
    /** Shows the gift over the seat for a moment, then hands it to the seat. */
    void showSmallGift(ChatGift gift, IProomVideoCover cover);

    void clearSmallGifts();
}
