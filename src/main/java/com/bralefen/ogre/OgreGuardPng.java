/*
 * Holds one VirtualImageTextureView, set through setTextureView, and wraps two of its calls. It
 * reads the view's PNG array and releases its PNG generator, and both calls do nothing when no
 * view is set.
 */
package com.bralefen.ogre;

import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.view.VirtualImageTextureView;

import java.util.concurrent.atomic.AtomicBoolean;

public class OgreGuardPng {

    /**
     * Public, mutable and static, so every instance and caller shares these sizes, which default
     * to 300 by 465.
     */
    public static int pngWidth = 300;
    public static int pngHeight = 465;

    static {
        VirtualConfig.getRootDir();
    }

    private VirtualImageTextureView textureView;

    public OgreGuardPng() {
        new AtomicBoolean(true);
        new AtomicBoolean(true);
    }

    public VirtualImageTextureView.PngVirtualArray getPngVirtualArray() {
        // Returns null until a non-null view has been set.
        if (textureView != null) {
            return textureView.obtainPngArray();
        }
        return null;
    }

    public void stop() {
        // Any exception from releasing the generator is swallowed, so stop never throws.
        try {
            if (textureView != null) {
                textureView.releasePngGenerator();
            }
        } catch (Exception e) {
        }
    }

    public void setTextureView(VirtualImageTextureView textureView) {
        this.textureView = textureView;
    }
}
