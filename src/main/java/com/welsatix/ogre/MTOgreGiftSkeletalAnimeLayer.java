// Stand-in for the skeletal-animation gift layer of the native 3D (Ogre) engine: keeps the track, draws nothing.
package com.welsatix.ogre;

import com.welsatix.ogre.base.MTOgreBaseLayer;

public class MTOgreGiftSkeletalAnimeLayer extends MTOgreBaseLayer {
    private int mTrack;
    private int mSubTrack;

    public MTOgreGiftSkeletalAnimeLayer(MTOgreRender ogrerender) {
        super(ogrerender);
    }

    /** Chooses the animation track (and sub-track) the gift plays. */
    public int selectTrack(int track, int subTrack) {
        mTrack = track;
        mSubTrack = subTrack;
        return 0;
    }
}
