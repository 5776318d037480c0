package com.bralefen.live.areacontroller;

/**
 * Posted on the event bus when the host changes its room managers: type 1 a user was added,
 * type 2 a user was removed.
 */
public class AreaControllerStateBean {

    public int type;
}
