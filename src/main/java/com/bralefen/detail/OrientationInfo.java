package com.bralefen.detail;

/** Posted on the event bus when a screen of the live flow has turned: the new ActivityInfo orientation. */
public class OrientationInfo {
    public final int orientation;

    public OrientationInfo(int orientation) {
        this.orientation = orientation;
    }
}
