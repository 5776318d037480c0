/*
 * Callback given to setMediaSideCallback, receiving side bytes with their stream id and timestamp.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public interface QHLiveCloudMediaSideCallback {

     void onRecvMediaSideInfo(String streamid, byte[] seiData, long timestamp);

}
