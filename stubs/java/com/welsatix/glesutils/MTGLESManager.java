// Stand-in for the cocos render's EGL manager (a GL part; no GPU here): it makes the app's
// stand-in EGL core (com.hw.gles) and releases it; nothing is drawn.
package com.welsatix.glesutils;

import com.hw.gles.EglCore;
import com.welsatix.utils.MTSize;

public class MTGLESManager {
    private EglCore mEglCore;

    public int createEglContext(Object sharedContext, MTSize size) {
        mEglCore = new EglCore(sharedContext, 0);
        return 0;
    }

    public EglCore getEglCore() {
        return mEglCore;
    }

    public void release() {
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }
}
