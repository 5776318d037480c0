/*
 * Holds one push server endpoint returned by the dispatcher, together with the network it was
 * fetched on and the heartbeat timeout that network implies. setNetworkType copies the timeout
 * from the StackConfig singleton when it is called, so later StackConfig changes do not reach
 * existing entries.
 */
package com.qihoo.pushsdk.dispatch;

import android.text.TextUtils;

public class PushConfig {
    private String serverIp;
    private int serverPort;
    private String networkType;
    private String user;
    private long heartBeatTimeOut;

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public long getHeartBeatTimeOut() {
        return heartBeatTimeOut;
    }

    @Override
    public String toString() {
        String text = "[PushConfig "
                + String.format(
                "networkType:%s,serverIp:%s,serverPort:%d,HeartBeatTimeOut:%d",
                networkType, serverIp, serverPort, heartBeatTimeOut) + "]";

        return text;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * An empty type is ignored and leaves the timeout at 0. Wi-Fi takes the Wi-Fi check timeout
     * (default 300000), one other label takes the WAP value, and every remaining type takes the
     * "other" value.
     */
    public void setNetworkType(String networkType) {
        if (TextUtils.isEmpty(networkType)) return;
        this.networkType = networkType;
        if (networkType.equals("wifi")) {
            this.setHeartBeatTimeOut(StackConfig.getInstance()
                    .getWifiRemoteCheckTimeOut());
        } else if(networkType.equals("")) {
            this.setHeartBeatTimeOut(StackConfig.getInstance()
                    .getWapRemoteCheckTimeOut());
        }else{
            this.setHeartBeatTimeOut(StackConfig.getInstance().getOtherRemoteCheckTimeOut());
        }
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    private void setHeartBeatTimeOut(long heartBeatTimeOut) {
        this.heartBeatTimeOut = heartBeatTimeOut;
    }
}
