/*
 * Landscape variant of the live activity. After the base setup it switches to the equal-split
 * landscape layout, reports landscape from both queries, and accepts only versions with bit 0x8
 * set.
 */
package com.bralefen.live.hard;

import android.os.Bundle;

import com.bralefen.live.layout.LiveLayoutManager;

public class HardLiveLandActivity extends HardLiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
    }

    @Override
    public boolean isLandscapeLayout() {
        return true;
    }

    @Override
    public boolean supportsVersion(int version) {
        // Example: 12 (binary 1100) has bit 0x8 and is accepted, while 7 (binary 0111) is
        // rejected.
        if ((version & 0x8) == 0x8) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLandscape() {
        return true;
    }
}
