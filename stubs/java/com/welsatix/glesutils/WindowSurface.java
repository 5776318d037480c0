// Stand-in for the cocos render's EGL window surface (a GL part; no GPU here): the app's stand-in
// window surface of com.hw.gles, under the name the cocos render uses.
package com.welsatix.glesutils;

import com.hw.gles.EglCore;

public class WindowSurface extends com.hw.gles.WindowSurface {
    public WindowSurface(EglCore eglCore, Object surface, boolean releaseSurface) {
        super(eglCore, surface, releaseSurface);
    }
}
