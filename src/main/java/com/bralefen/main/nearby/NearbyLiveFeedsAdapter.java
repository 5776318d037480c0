/*
 * Supplies the nearby live list of a RecyclerListViewWrapper refresh adapter from one feeds list.
 * bindHeader replaces that list, and addData appends a page after passing it through
 * FeedBeanHelper.removeDuplicates. LiveFeed items get a grid view holder of their own view type,
 * while other feeds are created and bound through AdapterUtils. Attaching and detaching item views
 * drive display statistics for reportSource: attach queues an appear item and detach reports it at
 * once. reportDisplayStart and reportDisplayEnd flush and re-enable upload for that source.
 */
package com.bralefen.main.nearby;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.statistic.DisplayStatisticManagerImpl;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.nearby.live.NearbyGridAbTest;
import com.bralefen.nearby.live.NearbyGridLiveListener;
import com.bralefen.nearby.live.NearbyGridLiveViewHolder;
import com.bralefen.nearby.live.views.NearbyGridView;
import com.bralefen.nearby.live.views.NearbyHalfBannerView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class NearbyLiveFeedsAdapter extends RecyclerListViewWrapper.RefreshAdapter<List<BaseFeed>, List<BaseFeed>> {

    private List<BaseFeed> feeds = new ArrayList<>();
    /**
     * Read once from NearbyGridAbTest when the adapter is built, then handed to each grid holder.
     */
    private boolean gridEnabled = NearbyGridAbTest.instance.isEnabled();

    /**
     * May be null; bindDataViewHolder then binds feeds with a null state.
     */
    private LinearFeedStateManager stateManager;

    private DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();

    Listener feedListener;

    public interface Listener extends LinearFeedListener, NearbyGridLiveListener {
    }

    private String reportSource;

    public NearbyLiveFeedsAdapter(AdapterLoadingView.Listener loadingListener, LinearFeedStateManager stateManager, Listener feedListener, Context context, String source) {
        super(loadingListener, context);
        this.feedListener = feedListener;
        this.reportSource = source;
    }

    @Nullable
    public BaseFeed getFeed(int position) {
        return feeds.get(position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FeedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The feed is looked up from the item view first, then the banner view, then the grid
        // holder; views of any other kind report nothing.
        BaseFeed baseFeed = null;
        View view = holder.itemView;
        if (view instanceof FocusFeedUpdateInterface) {
            baseFeed = ((FocusFeedUpdateInterface) view).getFeed();
        } else if (view instanceof NearbyHalfBannerView) {
            baseFeed = ((NearbyHalfBannerView) view).getBannerFeed();
        } else if (holder instanceof NearbyGridLiveViewHolder) {
            baseFeed = ((NearbyGridLiveViewHolder) holder).getFeed();
        }

        // Only feeds carrying tjdot are reported, timed from holder.startTime to now.
        if (baseFeed != null && baseFeed.tjdot != null) {
            DisplayStatisticManagerImpl.ReportItem item = new DisplayStatisticManagerImpl.ReportItem(holder.startTime, System.currentTimeMillis(), reportSource, baseFeed.tjdot);
            statisticRouter.reportItemNow(item);
        }
    }

    @Override
    protected void addData(List<BaseFeed> data) {
        // The incoming page goes through removeDuplicates with the current feeds before the size
        // check, so a null or empty page notifies nothing.
        FeedBeanHelper.removeDuplicates(feeds, data);
        if (data != null && data.size() >= 1) {
            int startIndex = feeds.size();
            feeds.addAll(data);
            // Notifies only the appended range as inserted. startIndex is the old size, e.g. 10 old
            // plus 5 new gives (10, 5).
            notifyItemRangeInserted(startIndex, feeds.size() - startIndex);
        }
    }

    @Override
    protected void bindHeader(List<BaseFeed> data) {
        // The whole list is replaced, so a full change notification follows.
        feeds.clear();
        feeds.addAll(data);
        notifyDataSetChanged();
    }

    public void reportDisplayStart() {
        if (statisticRouter != null) {
            // Clears the statistics collected for this source.
            statisticRouter.flushAndClear(reportSource);
        }
    }

    public void reportDisplayEnd(){
        statisticRouter.enableUpload(reportSource);
    }

    @Override
    public void onViewAttachedToWindow(FeedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        BaseFeed baseFeed = null;
        View view = holder.itemView;
        if (view instanceof FocusFeedUpdateInterface) {
            baseFeed = ((FocusFeedUpdateInterface) view).getFeed();
        } else if (view instanceof NearbyHalfBannerView) {
            baseFeed = ((NearbyHalfBannerView) view).getBannerFeed();
        } else if (holder instanceof NearbyGridLiveViewHolder) {
            baseFeed = ((NearbyGridLiveViewHolder) holder).getFeed();
        }

        if (baseFeed != null && baseFeed.tjdot != null) {
            DisplayStatisticManagerImpl.ReportItem item = new DisplayStatisticManagerImpl.ReportItem(holder.startTime, System.currentTimeMillis(), reportSource, baseFeed.tjdot);
            // On attach the item is only queued for the source, while on detach it is reported at
            // once.
            statisticRouter.addAppearItem(reportSource, item);
        }
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        BaseFeed baseFeed = feeds.get(position);
        // A null feed gets Integer.MAX_VALUE, for which createDataViewHolder returns null.
        if (baseFeed == null) return Integer.MAX_VALUE;
        if (baseFeed instanceof LiveFeed) {
            // The same constant createDataViewHolder checks to build the grid holder.
            return 2147483644;
        }
        return AdapterUtils.getItemViewType(baseFeed);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        BaseFeed baseFeed = feeds.get(position);
        if (baseFeed instanceof LiveFeed) {
            NearbyGridLiveViewHolder viewHolder = (NearbyGridLiveViewHolder) holder;
            // Width handed to the grid holder: 150 * 2.0 = 300.0.
            final double w = 150 * 2.0;
            viewHolder.bindFeed((LiveFeed) baseFeed, w);
        } else if (baseFeed instanceof BaseFeed) {
            AdapterUtils.bindViewHolder(baseFeed, holder, stateManager == null ? null : stateManager.getState(position), LinearShowConfig.DEFAULT_CONFIG);
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2147483644) {
            return new NearbyGridLiveViewHolder(feedListener, new NearbyGridView(context), "nearby_live_feed", gridEnabled);
        } else if (viewType != Integer.MAX_VALUE) {
            return AdapterUtils.createViewHolder(context, parent, viewType, feedListener);
        } else {
            return null;
        }
    }
}
