package com.bralefen.profile.works;

import android.view.View;

import com.bralefen.bean.feed.VideoFeed;

/**
 * Taps on the cells of a profile's works grid (PersonalWorksAdapter).
 */
public interface PersonalWorkListener {

    void onVideoClick(VideoFeed videoFeed, View view);
}
