package com.bralefen.comm.common;

/**
 * Fixed settings of the chat-room client: the app id that packets carry, the client version, the
 * client key, the server environment and the class name of the service that receives packets.
 */
public class ClientConfig {

    private final int appId;
    private final int clientVersion;
    private final String clientKey;
    private final int env;
    private final String receiverClassName;

    public ClientConfig(int appId, int clientVersion, String clientKey, int env, String receiverClassName) {
        this.appId = appId;
        this.clientVersion = clientVersion;
        this.clientKey = clientKey;
        this.env = env;
        this.receiverClassName = receiverClassName;
    }

    public int getAppId() {
        return appId;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public String getClientKey() {
        return clientKey;
    }

    public int getEnv() {
        return env;
    }

    public String getReceiverClassName() {
        return receiverClassName;
    }
}
