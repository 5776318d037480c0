package com.bralefen.live.info;

/**
 * The hardware-live settings the cloud control sends as JSON: the face scale, the low and high
 * bitrates, the live view type and whether gifts are drawn as PNG frames.
 */
public class LiveConfig {

    public int facescale;
    public int livelowbit;
    public int livelargebit;
    public int showviewtype;
    public int showpnggift;
}
