// Stand-in for the beauty renderer's camera-texture render (GPU, not in this build): only the
// interface through which it reads its source is called.
package com.rendering.derive;

import com.Pelnotec.PelnotecManager;

public class SurfaceTextureRender {

    /** The source of the render: the camera texture, its matrix and shader style, and the newest segmentation mask. */
    public interface TextureInterface {
        void getTransformMatrix(float[] mat);

        int getTextureId();

        /** 0 for an external (OES) camera texture, 1 for any other. */
        int getShaderStyle();

        /** The newest segmentation mask, or null while there is none. */
        PelnotecManager.PelnotecMask onDetectPelnotec();
    }
}
