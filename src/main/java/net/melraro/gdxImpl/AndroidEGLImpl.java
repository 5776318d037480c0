// Stand-in for the EGL context of the avatar renderer's thread (RDGdxRenderManager): this host has no EGL device, so
// init refuses (-1) and the manager reports its start failed; making current, swapping and releasing do nothing.
package net.melraro.gdxImpl;

public class AndroidEGLImpl {

    public int init(Object shareContext, Object surface) {
        return -1;
    }

    public void makeCurrent() {
    }

    public void swap() {
    }

    public void release() {
    }
}
