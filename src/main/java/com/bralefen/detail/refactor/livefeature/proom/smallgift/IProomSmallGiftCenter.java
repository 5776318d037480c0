package com.bralefen.detail.refactor.livefeature.proom.smallgift;

/**
 * The party room as its small-gift manager sees it: the layer that the gifts fly over, and the
 * seat (video cover) of each receiver.
 */
public interface IProomSmallGiftCenter {
    IProomSmallGiftContainer getSmallGiftContainer();

    /** The seat of the user, or null while the user has none in the room's layout. */
    IProomVideoCover getVideoCover(String uid);
}
