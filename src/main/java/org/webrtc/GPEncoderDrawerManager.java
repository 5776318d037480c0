/*
 * Eagerly created singleton that holds encoder drawers in a plain ArrayList with no
 * synchronization. getList hands out the live list itself, not a copy.
 */
package org.webrtc;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

class GPEncoderDrawerManager {
    private static GPEncoderDrawerManager sInstance = new GPEncoderDrawerManager();

    private List<GPDrawer> mList= new ArrayList<GPDrawer>();

    private GPEncoderDrawerManager() {

    }

    static GPEncoderDrawerManager getInstance() {
        return sInstance;
    }

    void addDrawer(GPDrawer drawer) {
        mList.add(drawer);
    }

    List<GPDrawer> getList() {
        return mList;
    }

    /**
     * Releases each drawer before clearing the list, so removed drawers should not be drawn with
     * afterwards.
     */
    void removeAllDrawer() {
        for(GPDrawer mDrawer : mList) {
            mDrawer.release();
        }
        mList.clear();
    }

    void setFacePosition(PointF[] humanPoints, float[] humanPointsWeight, int numberOfHuman) {
        // Adding a drawer from inside a setFacePositions callback would make this for-each
        // iterator throw ConcurrentModificationException.
        for(GPDrawer mDrawer : mList) {
            mDrawer.setFacePositions(humanPoints, humanPointsWeight, numberOfHuman);
        }
    }
}
