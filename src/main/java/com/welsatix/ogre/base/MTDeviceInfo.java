package com.welsatix.ogre.base;

/** The screen an Ogre layer draws on: its size in pixels and density, and the layer's tuning. */
public class MTDeviceInfo {
    public int width;
    public int height;
    public float density;
    public float xdpi;
    public float ydpi;
    /** Scale of the layer's models on this screen. */
    public float scaleFactor = 1.0f;
    /** Seconds between the layer's timed steps. */
    public float timeInterval = 1.0f;
}
