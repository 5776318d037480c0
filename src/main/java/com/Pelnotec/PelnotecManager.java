// Stand-in for the body segmentation (pelnotec) manager of the beauty renderer (GPU and a native
// model, not in this build): only its mask, which the renderer's callers fill and hand on, is called.
package com.Pelnotec;

import java.nio.IntBuffer;

public class PelnotecManager {

    /** One segmentation mask: its pixels and the 4x4 transform of the frame it was found in. */
    public static class PelnotecMask {
        public IntBuffer buf;
        public float[] matrix;
    }
}
