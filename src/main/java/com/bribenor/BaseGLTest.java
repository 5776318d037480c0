// Stand-in for the native OpenGL/Ogre capability test: this host has no GL device, so the test reports failure.
package com.bribenor;

public class BaseGLTest {

    /** Result of the PBR render test: 0 or more passes, a negative value is the failing step. */
    public static int testOgre() {
        return -1;
    }
}
