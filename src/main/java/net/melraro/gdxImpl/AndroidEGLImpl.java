// Stand-in for the EGL context of the avatar renderer's thread (RDGdxRenderManager): this host has no EGL device, so
// it hands on to the app's EGL stand-in (com.hw.gles.EglCoreProxy): init makes a context sharing with the given one
// and makes it current on the manager's thread (no window surface: the renderer draws into its framebuffer); a swap
// shows nothing; release ends the context.
package net.melraro.gdxImpl;

import com.hw.gles.EglCoreProxy;

public class AndroidEGLImpl {
    private EglCoreProxy m_core;

    public int init(Object shareContext, Object surface) {
        m_core = new EglCoreProxy(shareContext, 0);
        return m_core.makeCurrent(null);
    }

    public void makeCurrent() {
        if (m_core != null) {
            m_core.makeCurrent(null);
        }
    }

    public void swap() {
    }

    public void release() {
        if (m_core != null) {
            m_core.release();
            m_core = null;
        }
    }
}
