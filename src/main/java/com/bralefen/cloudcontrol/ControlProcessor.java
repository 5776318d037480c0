package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * What to do with one cloud control key's new value: store it (saveControl), then react to it
 * (onControlChanged).
 */
public abstract class ControlProcessor {

    protected abstract void saveControl(ControlDBInfo dbInfo);

    public void onControlChanged(ControlDBInfo dbInfo) {
    }

    /** Stores the value, then reacts to it. */
    public void process(ControlDBInfo dbInfo) {
        if (dbInfo == null) {
            return;
        }
        saveControl(dbInfo);
        onControlChanged(dbInfo);
    }
}
