package com.bralefen.detail.refactor.livefeature.proom.manager;

/**
 * The host's live screen listens for party-room orders: a guest who is live and accepts an order
 * must end the live before going to the party room.
 */
public interface HardLivePartyRoomOrderListener {
    void onPartyRoomOrder();
}
