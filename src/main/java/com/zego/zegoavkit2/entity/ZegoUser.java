/*
 * Holds a user id and name as given: neither the constructor nor the setters check for null or
 * empty, and toString prints null as text, so ZegoUser(null, "a") prints ZegoUser{null, a}.
 */
package com.zego.zegoavkit2.entity;

/** The user that logs into a live channel. */
public class ZegoUser {
    private String userId;
    private String userName;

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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "ZegoUser{" + userId + ", " + userName + "}";
    }
}
