/*
 * Reverse-landscape variant of the live activity that switches to the same equal-split landscape
 * layout once the base onCreate finishes.
 */
package com.bralefen.live.hard;

import android.os.Bundle;

import com.bralefen.live.layout.LiveLayoutManager;

/**
 * 横屏反向的界面
 */
public class HardLiveReverseLandActivity extends HardLiveActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
    }
}
