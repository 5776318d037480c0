// Stand-in for a layer type of the native 3D (Ogre) engine: takes its config, draws nothing.
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;

public class MTOgreDoodleLayer extends MTOgreBaseLayer {
    public MTOgreDoodleLayer(MTOgreRender ogrerender) {
        super(ogrerender);
    }
}
