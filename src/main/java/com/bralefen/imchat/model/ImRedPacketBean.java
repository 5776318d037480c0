package com.bralefen.imchat.model;

/**
 * A red packet sent in a private chat: its id, the sender's uid and the greeting shown on it.
 */
public class ImRedPacketBean {
    public String id;
    public String sender;
    public String comment;
}
