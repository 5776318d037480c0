/*
 * Callback interface for connection, stream and channel lifecycle events; channel start carries
 * the channel id, and channel add, delete, stop and kick carry an error code.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public interface  GPWebrtcEventCallback {

    public void onConnect();

    public void onConnectFailed();

    public void onStreamConnect();

    public void onStreamConnectFail();

    public void onDisconnected();

    public void onNeedRescheduling();

    public void onReconnectingStart();

    public void onChannelStart(int channelId);

    public void onChannelStartFailed();

    public void onChannelAdd(String topicId, int errCode);

    public void onChannelDelete(int errCode);

    public void onChannelStop(int errCode);

    public void onChannelKick(int errCode);

}
