package com.aldano.h5sdk.model;

/** The game centre's user, as its page hands it over (JSON, NJH5WebViewInterface.setUserInfo). */
public class AldaNoUserModel {
    private String uid;
    private String token;
    private String tokentime;
    private String pubkey;
    private String seckey;
    private String channel;
    private String subchannel;

    public String getUid() { return uid; }
    public String getToken() { return token; }
    public String getTokentime() { return tokentime; }
    public String getPubkey() { return pubkey; }
    public String getSeckey() { return seckey; }
    public String getChannel() { return channel; }
    public String getSubchannel() { return subchannel; }
}
