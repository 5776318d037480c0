package com.bralefen.live;

/**
 * One channel a host can start a live in, as the server lists it.
 */
public class LiveChannelItem {

    /** Channel name; it is also the channel's key. */
    public String cname;
    /** "1": a game channel, started through the game flow. */
    public String start_type;
    /** 1: lives in this channel are shown landscape. */
    public int is_lanscape;
    /** 1: the channel allows linking with other hosts. */
    public int support_link;
}
