// Stand-in for the gesture layer of the native 3D (Ogre) engine: keeps the gesture resources, draws nothing.
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;

public class MTOgreGestureLayer extends MTOgreBaseLayer {
    private String mResInfo;

    public MTOgreGestureLayer(MTOgreRender ogrerender) {
        super(ogrerender);
    }

    /** Resources (gesture id to file) the layer shows when a gesture is found. */
    public int addResInfo(String resInfo) {
        mResInfo = resInfo;
        return 0;
    }
}
