package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * Stores nothing itself: only reacts, in onControlChanged, to the value.
 */
public class CallbackOnlyProcessor extends ControlProcessor {

    @Override
    protected void saveControl(ControlDBInfo dbInfo) {
    }
}
