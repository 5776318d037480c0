package com.bralefen.main.feed.stagged;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.explore.activity.CityIconManager;

/**
 * The taps and sightings of a staggered feed list's cells that a screen may handle. The lists of
 * two app versions name their callbacks differently, so each has a default: a screen overrides
 * those it handles.
 */
public interface StaggeredViewListener {

    default void onFeedClick(View view, BaseFocusFeed feed) {
    }

    default void onFeedClick(View view, BaseFeed feed) {
    }

    default void onFeedLongClick(View view, BaseFocusFeed feed) {
    }

    default void onFeedAction(View view, BaseFeed feed) {
    }

    default void onFeedShow(View view, BaseFeed feed) {
    }

    default void onItemClick(View view, BaseFeed feed) {
    }

    default void onFocusFeedClick(View view, BaseFocusFeed feed) {
    }

    default void onFocusFeedAction(View view, BaseFocusFeed feed) {
    }

    default void onAuthorClick(View view, BaseFocusFeed feed, AuchorBean author) {
    }

    default void onLiveClick(View view, BaseFocusFeed feed, String sinkFrom, boolean isHorizontal) {
    }

    default void onGroupClick(View view, BaseFeed feed, String groupId) {
    }

    default void onActivityClick(View view, ActivityInfo activityInfo, String from) {
    }

    default void onActivityInfoClick(View view, ActivityInfo activityInfo, String tag) {
    }

    default void onFeedTagClick(View view, BaseFeed feed, String tag) {
    }

    default void onFocusFeedTagClick(View view, BaseFocusFeed feed, String tag, boolean isClick) {
    }

    default void onCityIconClick(CityIconManager.CityIconBean cityIconBean, boolean isSelected) {
    }

    default void onCityIconSelected(CityIconManager.CityIconBean cityIconBean, boolean fromLive) {
    }
}
