package com.bralefen.cloudcontrol.info;

/**
 * Posted on the event bus when a cloud control refresh has ended: loaded tells whether the server
 * answered; changed is how many values were new.
 */
public class CloudControlState {

    public final boolean loaded;
    public final int changed;

    public CloudControlState(boolean loaded, int changed) {
        this.loaded = loaded;
        this.changed = changed;
    }
}
