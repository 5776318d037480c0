package com.bralefen.live.viewmodule;

/**
 * A switch of the host's live mode: 0 normal camera, 1 camera plus picture, 2 virtual live; the
 * extra and data go out with the stream's SEI.
 */
public class LiveCmd {

    public int mode;
    public String extra;
    public String data;
}
