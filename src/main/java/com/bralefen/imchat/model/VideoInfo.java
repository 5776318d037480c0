package com.bralefen.imchat.model;

/**
 * The short video a chat gift was sent on: its feed id, cover image and feed type.
 */
public class VideoInfo {
    public int type;
    public String relateId;
    public String image;
}
