/*
 * Eagerly created singleton holding preview drawers in an unsynchronized ArrayList. getList
 * returns that same list, so callers see and can change live contents.
 */
package org.webrtc;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

class GPPreviewDrawerManager {
    private static GPPreviewDrawerManager sInstance = new GPPreviewDrawerManager();

    private List<GPDrawer> mList= new ArrayList<GPDrawer>();

    private GPPreviewDrawerManager() {

    }

    static GPPreviewDrawerManager getInstance() {
        return sInstance;
    }

    void addDrawer(GPDrawer drawer) {
        mList.add(drawer);
    }

    List<GPDrawer> getList() {
        return mList;
    }

    /**
     * Each drawer is released first and the list is then emptied, after which hasPreview reports
     * false.
     */
    void removeAllDrawer() {
        for(GPDrawer mDrawer : mList) {
            mDrawer.release();
        }
        mList.clear();
    }

    void setFacePosition(PointF[] humanPoints, float[] humanPointsWeight, int numberOfHuman) {
        // Every registered preview drawer receives the same arrays in registration order, and an
        // empty list makes this a no-op.
        for(GPDrawer mDrawer : mList) {
            mDrawer.setFacePositions(humanPoints, humanPointsWeight, numberOfHuman);
        }
    }
}
