package com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom;

/** The party room's H5 page collected or uncollected the room; collectId is whether it is now collected. */
public class ProomCollectEventBusBean {
    public final boolean collectId;

    public ProomCollectEventBusBean(boolean collectId) {
        this.collectId = collectId;
    }
}
