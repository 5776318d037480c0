/*
 * Grid layout manager for the collected-room list. After each completed layout it clears the
 * fragment's dataChanged flag when that flag is set and state.oo00() is false. The first such
 * layout only clears firstLoad; later ones call the adapter's notifyLayoutCompleted.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.RecyclerListViewWrapper;

class MyCollectProomGridManager
extends RecyclerListViewWrapper<MyCollectProomDataLoader.ExploreFocusDataWrapper, FocusData>.CleverLoadingGridManager
        {
    final MyCollectProomListFragment fragment;

    MyCollectProomGridManager(MyCollectProomListFragment followFragment, MyCollectProomListWrapper myCollectProomListWrapper, Context context, int n, RecyclerView recyclerView) {
        // The qualified super call is required because CleverLoadingGridManager is an inner class
        // of the wrapper, so the passed wrapper becomes its enclosing instance.
        myCollectProomListWrapper.super(context, n, recyclerView);
        this.fragment = followFragment;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (fragment.dataChanged && !state.oo00()) {
            if (fragment.firstLoad) {
                fragment.firstLoad = false;
            } else if (fragment.adapter != null) {
                fragment.adapter.notifyLayoutCompleted();
            }
            fragment.dataChanged = false;
        }
    }
}
