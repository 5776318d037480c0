package com.bralefen.live.areacontroller;

/**
 * A room manager ("area controller") of a host's lives: 0 when the user was just made one.
 */
public class AreaControllerBean {

    public int type;
}
