/*
 * Extends the list wrapper for the focus feed and registers itself as its own refresh callback.
 * onRefreshed records the follow count, a recommend-follow feed when the page holds only that
 * feed, and the recommendation counts for empty pages. showEmptyState reads these values to fill a
 * separate FeedEmptyView in mode 0. The loading, content and error states reset and hide that
 * view.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.empty.FeedEmptyView;
import com.bralefen.main.feed.linear.RecommendFollowView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.voice.VoicePlayViewCloseEvent;

public class ExploreFocusListWrapper extends RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> implements RecyclerListViewWrapper.OnRefreshCallBack<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> {

    /**
     * Taken from each refresh response. It is reset to 0 when the response is null.
     */
    private int followCount;

    /**
     * recommendNum and followings are set only by empty pages that carry recommend data, so they
     * otherwise keep the values from an earlier refresh.
     */
    private int recommendNum;
    private int followings;
    private RecommendFollowFeed recommendFeed;
    FeedEmptyView emptyView2;
    /**
     * The default mode 0 enables the recommendation empty view. Other modes show only the base
     * empty state.
     */
    private int mode;

    public ExploreFocusListWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupList(RecyclerView.LayoutManager layoutManager, RefreshAdapter<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> adapter, RecyclerListViewWrapper.RefreshListener<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> loader, RecyclerView.ItemDecoration decoration) {
        super.setupList(layoutManager, adapter, loader, decoration);
        // Registers after the base setup, so refresh results also reach onRefreshed.
        setRefreshCallBack(this);
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        if (mode == 0) {
            if (emptyView2 != null) {
                emptyView2.setAvatar(UserUtilsLite.getAvatar1());
                // A latitude of exactly 0 selects 1 as the first argument to showRecommend. Any
                // other latitude selects 0.
                if (Location.getLatitude() == 0) {
                    emptyView2.showRecommend(1, recommendNum, followings);
                } else {
                    emptyView2.showRecommend(0, recommendNum, followings);
                }

                emptyView2.setVisibility(VISIBLE);
                // Passes the recommend-follow feed, which may be null, with the follow count from
                // the latest refresh.
                emptyView2.setRecommendFollow(recommendFeed, followCount);
            }
        }
    }

    @Override
    protected void showErrorState() {
        super.showErrorState();
        if (emptyView2 != null) {
            emptyView2.reset();
            emptyView2.setVisibility(GONE);
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        if (emptyView2 != null) {
            emptyView2.reset();
            emptyView2.setVisibility(GONE);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (emptyView2 != null) {
            emptyView2.reset();
            emptyView2.setVisibility(GONE);
        }
    }

    public RecommendFollowFeed getRecommendFeed() {
        return recommendFeed;
    }

    @Override
    public void onMoreLoaded(FocusData response, boolean success, boolean more) {

    }

    @Override
    public void onRefreshed(ExploreFocusDataLoader.ExploreFocusDataWrapper response, boolean success, boolean more) {
        // Posted on every refresh, including failed and null ones, before anything else is done.
        EventBusManager.getInstance().getEventBus().post(new VoicePlayViewCloseEvent());
        if (response == null) {
            recommendFeed = null;
            followCount = 0;
            return;
        }

        followCount = response.getFollowings();
        // Cleared before the check, so a feed from an earlier refresh is not kept when this page
        // has none.
        recommendFeed = null;
        // a single feed of type 15 is the recommend-follow feed
        if (response.getFocusData() != null && response.getFocusData().feeds.size() == 1 && response.getFocusData().feeds.get(0).type == 15) {
            // The type-15 check is what allows this cast. The follow count is then copied into the
            // feed itself.
            recommendFeed = (RecommendFollowFeed) response.getFocusData().feeds.get(0);
            recommendFeed.setFollowCount(followCount);

        }

        // Counts are taken only when the page is empty and carries a recommend object.
        if (response.isEmpty()) {
            FocusData focusData = response.getFocusData();
            if (focusData != null && focusData.recommend != null) {
                recommendNum = focusData.recommend.num;
                followings = focusData.followings;
            }
        }

    }

    /**
     * view must be non-null, since its listener is set at once. Until this is called, the
     * show-state overrides skip the empty view.
     */
    public void setEmptyView(FeedEmptyView view, RecommendFollowView.Listener listener) {
        emptyView2 = view;
        emptyView2.setListener(listener);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
