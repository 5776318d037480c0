package com.bralefen.comm.common;

/**
 * The identity the chat-room connection signs in with: user id, token, device id and the optional
 * token signature.
 */
public class AccountInfo {

    private final String uid;
    private final String token;
    private final String deviceId;
    private final String tokenSignature;

    public AccountInfo(String uid, String token, String deviceId, String tokenSignature) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.tokenSignature = tokenSignature;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTokenSignature() {
        return tokenSignature;
    }
}
