package com.bralefen.live;

import java.util.List;

/**
 * The channels a host can start a live in, the one checked by default and a note shown above
 * the list.
 */
public class LiveChannelInfo {

    public List<LiveChannelItem> list;
    /** Name of the channel checked by default (the last one the host used). */
    public String checked;
    public String toptext;
}
