package com.qihoo.livecloud.play.callback;

/**
 * Where a player shows its pictures: the player hands over its id and tells when rendering starts
 * and stops.
 */
public interface ILiveCloudDisplay {

    void setHandle(long playerId);

    void startRender();

    void stopRender();
}
