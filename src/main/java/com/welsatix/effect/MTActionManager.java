// Stand-in for the action-effect engine (it plays an effect's timeline from its effect.cfg and
// tells the host the scale, anchor and named effects as time goes on; not in this build): it
// takes an effect whose config file is there and plays nothing, so the host hears nothing.
package com.welsatix.effect;

import java.io.File;

public class MTActionManager {
    private MTActionTargetListener mListener;

    /** Loads the effect of the config file; 0 on success, -1 when the file or the listener is missing. */
    public int init(String configPath, MTActionTargetListener listener) {
        if (configPath == null || listener == null || !new File(configPath).isFile()) {
            return -1;
        }
        mListener = listener;
        return 0;
    }

    /** Moves the effect's timeline on to now. */
    public void update() {
    }

    /** Ends the effect; the host hears nothing more. */
    public void done() {
        mListener = null;
    }
}
