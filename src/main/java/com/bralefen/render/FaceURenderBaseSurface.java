/*
 * Passes init and release straight to the base face surface and changes only setViewportOnTarget,
 * which corrects the viewport size before handing it on.
 */
package com.bralefen.render;

import android.util.Log;

import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.FaceUBaseSurface;

public class FaceURenderBaseSurface extends FaceUBaseSurface {
    public FaceURenderBaseSurface() {
        super();
    }

    @Override
    public int init(String path, int type, FaceUBaseSurface.FaceUBaseSurfaceListener listener, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        return super.init(path, type, listener, firstFlag, secondFlag, thirdFlag);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public int setViewportOnTarget(BaseSurface surface, BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        // A zero or negative width or height is logged with a stack trace and replaced by 1x1, so
        // for example 0x720 becomes 1x1 while x and y are kept.
        if(width <= 0 || height <= 0) {
            Log.e("FaceURenderBaseSurface", "setViewportOnTarget width=" + width + "  height=" + height, new Exception("log"));
            width = 1;
            height = 1;
        }

        return super.setViewportOnTarget(surface, mode, x, y, width, height);
    }
}
