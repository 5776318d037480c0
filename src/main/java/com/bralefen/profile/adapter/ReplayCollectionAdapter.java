package com.bralefen.profile.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.DisplayUtils;

/**
 * The replays of a user (ReplayCollectionFragment): feed rows as on the "me" page's dynamics list.
 */
public class ReplayCollectionAdapter extends MeDynamicAdapter {

    public ReplayCollectionAdapter(RecyclerListViewWrapper<?, ?> wrapper, Context context, String from) {
        super(wrapper, context, from);
    }

    public void setFeedStateManager(LinearFeedStateManager stateManager) {
        setStateManager(stateManager);
    }

    /** A gap under each replay row. */
    public class LinearItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = DisplayUtils.dip2px(8.0f);
        }
    }
}
