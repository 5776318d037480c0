package com.zego.zegoavkit2.entity;

/** The user that logs into a live channel. */
public class ZegoUser {
    private final String userId;
    private final String userName;

    public ZegoUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "ZegoUser{" + userId + ", " + userName + "}";
    }
}
