package com.qihoo.qchatkit.bean;

/**
 * Changed listener when we switch screen between horizon and vertical.
 */

public class WatchesListOrientationChanged {
    public WatchesListOrientationChanged() {

    }
}
