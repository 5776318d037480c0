/*
 * Value holder for one scheduling answer: Schedule fills its package-private fields from the
 * server's data object on a worker thread and hands the object to the callback, which reads it
 * through the getters.
 */
package com.qihoo.livecloud.tools;

/**
 * Servers and keys that the scheduler hands out for a stream.
 */
public class ServerAddrs {
    String sn;
    String appKey;
    String appID;
    String aesKey;
    String token;
    String isp;
    String mainAddr;
    String encodeType;
    int proto;

    public String getSn() {
        return sn;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppID() {
        return appID;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getToken() {
        return token;
    }

    public String getIsp() {
        return isp;
    }

    /** Push addresses and ports of the stream. */
    public String getMainAddr() {
        return mainAddr;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public int getProto() {
        return proto;
    }

    /**
     * Leaves out appKey, appID, aesKey and token, so logging the object does not print them.
     */
    @Override
    public String toString() {
        return "ServerAddrs{sn=" + sn + ", proto=" + proto + ", mainAddr=" + mainAddr + ", isp=" + isp
                + ", encodeType=" + encodeType + "}";
    }
}
