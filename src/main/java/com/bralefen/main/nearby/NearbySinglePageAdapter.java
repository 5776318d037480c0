/*
 * Drives the nearby single-page list by flattening a header payload and paged footer payloads into
 * one mixed row list and mapping each row to a view type and holder. Rows can be a half activity
 * banner, a location-permission prompt, a live title followed by live grid cells, a dynamic title,
 * or generic feeds handed to AdapterUtils. bindHeader replaces the whole list and addData appends
 * pages after it, while removeFeed, notifyVoiceStateChanged and updateVoteResult find rows by
 * relateid and refresh them in place. Attach and detach callbacks feed display statistics through
 * DisplayStatisticRouter, keyed by sourceTag.
 */
package com.bralefen.main.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.voice.LinearVoiceView;
import com.bralefen.feeds.vote.LinearVoteView;
import com.bralefen.main.explore.activity.LocationPermissionRequestView;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.statistic.DisplayStatisticManagerImpl;
import com.bralefen.main.statistic.DisplayStatisticRouter;
import com.bralefen.nearby.live.NearbyGridAbTest;
import com.bralefen.nearby.live.NearbyGridLiveListener;
import com.bralefen.nearby.live.NearbyGridLiveViewHolder;
import com.bralefen.nearby.live.views.NearbyDynamicTitleView;
import com.bralefen.nearby.live.views.NearbyGridView;
import com.bralefen.nearby.live.views.NearbyHalfBannerView;
import com.bralefen.nearby.live.views.NearbySingePageLiveTitleListener;
import com.bralefen.nearby.live.views.NearbySingePageLiveTitleView;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class NearbySinglePageAdapter extends RecyclerListViewWrapper.RefreshAdapter<NearbySinglePageHeadFeedsWrap, NearbySinglePageFootFeedsWrap> {

    private static final String TAG = NearbySinglePageAdapter.class.getSimpleName();

    /**
     * Private row types count down from Integer.MAX_VALUE - 1, and getDataViewType returns
     * Integer.MAX_VALUE itself for a row it cannot classify.
     */
    private static final int TYPE_HALF_ACTIVITY_BANNER = 2147483646;
    private static final int TYPE_LIVE_TITLE = 2147483645;
    private static final int TYPE_LIVE_CONTENT = 2147483644;
    private static final int TYPE_DYNAMIC_TITLE = 2147483643;
    private static final int TYPE_PERMISSION_REQUEST = 2147483642;

    /**
     * Raw list because it mixes feeds with title, banner and permission marker objects; every
     * position-based method indexes into it.
     */
    private ArrayList items;
    private PermissionManager permissionManager;
    /**
     * Holds only BaseFeed rows that pass the addFeeds type filter, so it can be a subset of the
     * feeds shown in items.
     */
    private ArrayList<BaseFeed> feeds;
    private Listener listener;
    private LinearFeedStateManager feedStateManager;

    private boolean gridAbEnabled;
    /**
     * Keyed by the adapter position at the moment saveFocusFeed ran, which can go stale once rows
     * are inserted or removed.
     */
    private SparseArray<BaseFocusFeed> focusFeedsByPosition = new SparseArray<>();
    private String sourceTag;
    private DisplayStatisticRouter statisticRouter;

    public NearbySinglePageAdapter(AdapterLoadingView.Listener loadingListener,
                                   LinearFeedStateManager feedStateManager,
                                   Listener listener,
                                   Context context, String sourceTag) {
        super(loadingListener, context);
        // Read once here, so every live grid holder created by this adapter uses the same setting.
        this.gridAbEnabled = NearbyGridAbTest.instance.isEnabled();
        statisticRouter = DisplayStatisticRouter.getInstance();
        permissionManager = new PermissionManager();
        feeds = new ArrayList<BaseFeed>();
        this.feedStateManager = feedStateManager;
        this.listener = listener;
        items = new ArrayList();
        this.sourceTag = sourceTag;
    }

    public interface Listener extends NearbyGridLiveListener, NearbySingePageLiveTitleListener,
            NearbyHalfBannerView.NearbyHalfBannerListener, LocationPermissionRequestView.Listener,
            LinearFeedListener {
    }

    public void addFeeds(List<BaseFeed> feeds) {
        // Feeds whose type is 13 or 1 are skipped, but only for this list; callers still add them
        // to items separately.
        for (BaseFeed feed : feeds) {
            if (feed.type == 13
                    || feed.type == 1) {
                continue;
            }
            this.feeds.add(feed);
        }
    }

    public void removeFeed(BaseFocusFeed feed) {
        if (items == null) {
            return;
        }

        // A null relateid cannot be matched, so nothing is removed.
        if (feed == null || feed.relateid == null) {
            return;
        }
        String id = feed.relateid;
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof BaseFeed) {
                BaseFeed f = (BaseFeed) o;
                if (f != null) {
                    if (id.equals(f.relateid)) {
                        // Only the first row whose relateid matches is removed, and
                        // notifyItemRemoved uses that same index so RecyclerView animates just
                        // that row.
                        items.remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }

        // When the last row goes away, a full refresh is sent in addition to the removal notice.
        if (items.size() == 0) {
            notifyDataSetChanged();
        }
    }

    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    @Override
    protected void addData(NearbySinglePageFootFeedsWrap feedsWrap) {
        if (feedsWrap == null)
            return;
        List<BaseFeed> feeds = feedsWrap.getFeeds();
        // Duplicates are removed before the null and empty check, so a page made only of
        // duplicates ends up empty and adds nothing, not even the title.
        FeedBeanHelper.removeDuplicates(this.items, feeds);
        if (feeds == null || feeds.size() < 1) {
            return;
        }
        // The size is captured before the dynamic title is appended, so the inserted range covers
        // the title as well as the feeds; with 10 rows, a new title and 5 feeds this gives
        // notifyItemRangeInserted(10, 6).
        int lastIndex = items.size();
        NearbyDynamicTitle nearbyDynamicTitle = new NearbyDynamicTitle();
        // The title is appended only when items holds no object equal to it by equals.
        if (!items.contains(nearbyDynamicTitle)) {
            items.add(nearbyDynamicTitle);
        }
        addFeeds(feeds);
        // All remaining feeds go into items, including the types that addFeeds leaves out of
        // feeds.
        items.addAll(feeds);
        notifyItemRangeInserted(lastIndex, items.size() - lastIndex);
    }

    @Override
    protected void bindHeader(NearbySinglePageHeadFeedsWrap liveFeedsWrap) {
        // A missing or invalid header leaves the current rows untouched instead of clearing them.
        if (liveFeedsWrap == null || !liveFeedsWrap.isValid()) {
            return;
        }
        // Both lists are rebuilt from scratch in display order: banner, permission prompt, live
        // title with live feeds, then dynamic title with dynamic feeds.
        this.items.clear();
        this.feeds.clear();
        if (liveFeedsWrap.getBannerFeed() != null) {
            ActivityBannerFeed bannerFeed = liveFeedsWrap.getBannerFeed();
            items.add(bannerFeed);
        }
        // The prompt row exists only while the permission check fails, so a later bindHeader drops
        // it once permission is granted.
        if (!permissionManager.hasPermission(context)) {
            items.add(new NearbyPermissionRequest());
        }
        List<LiveFeed> liveFeeds = liveFeedsWrap.getLiveFeeds();
        if (liveFeeds != null && liveFeeds.size() > 0) {
            NearbyLiveTitle liveTitle = liveFeedsWrap.getLiveTitle();
            if (liveTitle == null) {
                liveTitle = new NearbyLiveTitle();
            }
            items.add(liveTitle);
            for (LiveFeed feed : liveFeeds) {
                // Live feeds already present by equals are skipped, while dynamic feeds below are
                // added without a check.
                if (!items.contains(feed)) {
                    items.add(feed);
                }
            }
        }
        List<BaseFeed> dynamicFeeds = liveFeedsWrap.getDynamicFeeds();
        if (dynamicFeeds != null && dynamicFeeds.size() > 0) {
            NearbyDynamicTitle dynamicTitle = liveFeedsWrap.getDynamicTitle();
            if (dynamicTitle == null) {
                dynamicTitle = new NearbyDynamicTitle();
            }
            items.add(dynamicTitle);
            items.addAll(dynamicFeeds);
            addFeeds(dynamicFeeds);
        }
        notifyDataSetChanged();
    }

    public void clearStatistics() {
        if (statisticRouter != null) {
            statisticRouter.flushAndClear(sourceTag);
        }
    }

    public void reportPageHide() {
        // Called when the page is hidden, it enables uploading for this page's sourceTag.
        statisticRouter.enableUpload(sourceTag);
    }

    @Override
    public void onDataChanged(Object data) {
        // Only focus feeds are handled; they are removed by relateid through removeFeed.
        if (data != null && data instanceof BaseFocusFeed) {
            removeFeed((BaseFocusFeed) data);
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        Object dataItem = items.get(position);
        // A banner with fewer than two cards is not given the half-banner type and falls through
        // to the later checks.
        if (dataItem instanceof ActivityBannerFeed) {
            List<CardInfo> cards = ((ActivityBannerFeed) dataItem).cards;
            if (cards != null && cards.size() >= 2) {
                return TYPE_HALF_ACTIVITY_BANNER;
            }
        }
        if (dataItem instanceof NearbyPermissionRequest) {
            return TYPE_PERMISSION_REQUEST;
        }
        if (dataItem instanceof NearbyLiveTitle) {
            return TYPE_LIVE_TITLE;
        }
        // LiveFeed is tested before the generic BaseFeed branch so live rows get the grid holder
        // rather than an AdapterUtils type.
        if (dataItem instanceof LiveFeed) {
            return TYPE_LIVE_CONTENT;
        }
        if (dataItem instanceof NearbyDynamicTitle) {
            return TYPE_DYNAMIC_TITLE;
        }

        if (dataItem instanceof BaseFeed) {
            BaseFeed feed = (BaseFeed) dataItem;
            return AdapterUtils.getViewType(feed);
        }
        // Rows of no known kind get Integer.MAX_VALUE, for which createDataViewHolder returns a
        // null holder.
        return Integer.MAX_VALUE;
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        Object dataItem = items.get(position);
        // The type is recomputed from the data so the casts below match what createDataViewHolder
        // built for the same type.
        int viewType = getDataViewType(position);
        LivingLog.logInfo(TAG, "**onBindDataViewHolder**position=" + position
                + ",dataItem=" + dataItem
                + ",holder.itemView=" + holder.itemView
                + ",viewType=" + viewType);

        if (viewType == TYPE_HALF_ACTIVITY_BANNER) {
            LivingLog.logInfo(TAG, "**onBindDataViewHolder**position=" + position
                    + ",dataItem=" + dataItem
                    + ",holder.itemView=" + holder.itemView
                    + ",viewType=TYPE_HALF_ACTIVITY_BANNER");
            ((NearbyHalfBannerView) holder.itemView).updateView((ActivityBannerFeed) dataItem);
        } else if (viewType == TYPE_LIVE_TITLE) {
            ((NearbySingePageLiveTitleView) holder.itemView).showLiveTitle(((NearbyLiveTitle) dataItem).getTitle());
        } else if (viewType == TYPE_LIVE_CONTENT) {
            ((NearbyGridLiveViewHolder) holder).bindFeed((LiveFeed) dataItem, 300D);
        } else if (viewType == TYPE_DYNAMIC_TITLE) {
            ((NearbyDynamicTitleView) holder.itemView).setTitle(((NearbyDynamicTitle) dataItem).getTitle());
        } else if (dataItem instanceof BaseFeed) {
            BaseFeed feed = (BaseFeed) dataItem;
            // Generic feeds receive the per-position state from feedStateManager, or null when no
            // manager was supplied.
            AdapterUtils.bindFeed(feed, holder,
                    feedStateManager != null ? feedStateManager.getState(position) : null,
                    LinearShowConfig.DEFAULT);
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Each custom view gets the shared listener so its clicks reach the page; the dynamic
        // title view and the live grid view are the only ones created without setListener.
        FeedViewHolder holder = null;
        if (viewType == TYPE_HALF_ACTIVITY_BANNER) {
            NearbyHalfBannerView halfBannerView = new NearbyHalfBannerView(context);
            halfBannerView.setListener(listener);
            holder = new FeedViewHolder(halfBannerView);
        } else if (viewType == TYPE_PERMISSION_REQUEST) {
            LocationPermissionRequestView requestView = new LocationPermissionRequestView(context, 0);
            requestView.setListener(listener);
            holder = new FeedViewHolder(requestView);
        } else if (viewType == TYPE_LIVE_TITLE) {
            NearbySingePageLiveTitleView liveTitle = new NearbySingePageLiveTitleView(context);
            liveTitle.setListener(listener);
            holder = new FeedViewHolder(liveTitle);
        } else if (viewType == TYPE_LIVE_CONTENT) {
            NearbyGridView nearbyGridView = new NearbyGridView(context);
            holder = new NearbyGridLiveViewHolder(listener, nearbyGridView,
                    "nearby_single_page", gridAbEnabled);
        } else if (viewType == TYPE_DYNAMIC_TITLE) {
            NearbyDynamicTitleView nearbyDynamicTitle = new NearbyDynamicTitleView(context);
            holder = new FeedViewHolder(nearbyDynamicTitle);
        } else if (viewType != Integer.MAX_VALUE) {
            holder = AdapterUtils.createViewHolder(context, parent, viewType, listener);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(FeedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        BaseFeed feed = null;
        // The feed is read from whichever view kind the holder wraps: a focus feed view, the half
        // banner, or a live grid holder.
        if (holder.itemView instanceof FocusFeedUpdateInterface) {
            feed = ((FocusFeedUpdateInterface) holder.itemView).getFeed();
        } else if (holder.itemView instanceof NearbyHalfBannerView) {
            feed = ((NearbyHalfBannerView) holder.itemView).getBannerFeed();
        } else if (holder instanceof NearbyGridLiveViewHolder) {
            feed = ((NearbyGridLiveViewHolder) holder).getFeed();
        }
        // An appearance is recorded only for feeds with tjdot, stamped with the current time and
        // keyed by the holder's report key.
        if (feed != null && feed.tjdot != null) {
            statisticRouter.addAppearItem(sourceTag, new DisplayStatisticManagerImpl.ReportItem(holder.getReportKey(), System.currentTimeMillis(), sourceTag, feed.tjdot));
        }
    }

    public Object getItem(int position) {
        ArrayList temp = getListIfValid(position);
        if (temp != null) {
            return temp.get(position);
        }
        return null;
    }

    public final ArrayList getListIfValid(int index) {
        // Returns the backing list only when index lies within 0 to size - 1, so getItem yields
        // null rather than throwing for out-of-range positions.
        return index < 0 || index >= items.size() ? null : items;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FeedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        BaseFeed feed = null;
        if (holder.itemView instanceof FocusFeedUpdateInterface) {
            feed = ((FocusFeedUpdateInterface) holder.itemView).getFeed();
        } else if (holder.itemView instanceof NearbyHalfBannerView) {
            feed = ((NearbyHalfBannerView) holder.itemView).getBannerFeed();
        } else if (holder instanceof NearbyGridLiveViewHolder) {
            feed = ((NearbyGridLiveViewHolder) holder).getFeed();
        }
        // Detach reports at once the same kind of item that attach recorded as appearing.
        if (feed != null && feed.tjdot != null) {
            statisticRouter.reportItemNow(new DisplayStatisticManagerImpl.ReportItem(holder.getReportKey(), System.currentTimeMillis(), sourceTag, feed.tjdot));
        }
    }

    /**
     * Payloads are boxed constants compared by reference in onBindViewHolder, so callers must pass
     * these exact objects to notifyItemChanged.
     */
    private static final Object VOTE_PAYLOAD = 0;
    private static final Object VOICE_PAYLOAD = 1;
    private static final Object VOICE_STATE_PAYLOAD = 2;

    @Override
    public void onBindViewHolder(@NonNull FeedViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full rebind; otherwise only the first payload is acted on and the
        // rest are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Object payload = payloads.get(0);
        Object data = items.get(position);
        if (payload == VOTE_PAYLOAD) {
            if (data instanceof BaseFeed) {
                BaseFeed baseData = (BaseFeed) data;
                if (baseData instanceof ForwardFeed) {
                    // A forwarded row is unwrapped to its real feed before the cast, since the
                    // vote view binds the inner VoteFeed.
                    baseData = ((ForwardFeed) baseData).getRealFeed();
                }
                VoteFeed voteFeed = (VoteFeed) baseData;
                ((LinearVoteView) holder.itemView).bindVote(voteFeed);
            }
        } else if (payload == VOICE_PAYLOAD) {
            if (data instanceof BaseFocusFeed) {
                BaseFocusFeed baseFeed = (BaseFocusFeed) data;
                if (holder.itemView instanceof LinearVoiceView) {
                    ((LinearVoiceView) holder.itemView).bindCoverFeed(baseFeed);
                }
            }
        } else if (payload == VOICE_STATE_PAYLOAD) {
            if (data instanceof BaseFocusFeed) {
                BaseFocusFeed baseFeed = (BaseFocusFeed) data;
                if (holder.itemView instanceof LinearVoiceView) {
                    ((LinearVoiceView) holder.itemView).updateFooterFeed(baseFeed);
                }
            }
        }
    }

    public void saveFocusFeed(RecyclerView recyclerView, View view, BaseFocusFeed feed) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        // Stores the position as it is now; onFeedFollowed looks the row up again instead of
        // trusting it.
        int position = viewHolder.getAdapterPosition();
        focusFeedsByPosition.put(position, feed);
    }

    public void onFeedFollowed(BaseFocusFeed feed, RecyclerView recyclerView) {
        int size = focusFeedsByPosition.size();
        for (int i = 0; i < size; i++) {
            int position = focusFeedsByPosition.keyAt(i);
            BaseFocusFeed focusFeed = focusFeedsByPosition.get(position);
            // Entries are matched by reference, and the loop stops after the first match.
            if (focusFeed != null && focusFeed == feed) {
                if (focusFeed.author != null) {
                    focusFeed.author.followed = true;
                }
                // The row is found again by identity because rows may have moved since
                // saveFocusFeed; if it is not on screen no holder is found and only the followed
                // flag changes.
                int currentPosition = indexOfItem(focusFeed);
                RecyclerView.ViewHolder viewHolder = currentPosition >= 0
                        ? recyclerView.findViewHolderForAdapterPosition(currentPosition) : null;
                if (viewHolder != null) {
                    View view = viewHolder.itemView.findViewById(R.id.arm);
                    if (view instanceof LottieAnimationView) {
                        ((LottieAnimationView) view).playAnimation();
                    }
                }
                // The entry is dropped after handling, so a second follow event for the same feed
                // does nothing.
                focusFeedsByPosition.remove(position);
                break;
            }
        }
    }

    private int indexOfItem(BaseFocusFeed feed) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Matches the feed itself or a ForwardFeed that wraps it.
            if (item == feed || (item instanceof ForwardFeed && ((ForwardFeed) item).getRealFeed() == feed)) {
                return i;
            }
        }
        return -1;
    }

    public void notifyVoiceStateChanged(BaseFocusFeed feed) {
        int dataCount = getDataCount();
        for (int i = 0; i < dataCount; i++) {
            Object item = items.get(i);
            if (item instanceof BaseFeed) {
                BaseFeed baseFeed = (BaseFeed) item;
                // Every row with a matching relateid is notified, with no early break, so
                // duplicates of one voice feed all refresh.
                if (TextUtils.equals(feed.relateid, baseFeed.relateid)) {
                    BaseFocusFeed proxyFeed = feed;
                    if (baseFeed instanceof ForwardFeed) {
                        // For a forwarded row the voice data is taken from the passed feed's
                        // getRealFeed().
                        proxyFeed = feed.getRealFeed();
                    }
                    if (proxyFeed instanceof VoiceFeed) {
                        // A first voice entry with changeState 3 sends VOICE_STATE_PAYLOAD, which
                        // updates only the footer; any other value sends VOICE_PAYLOAD, which
                        // rebinds the cover.
                        if (((VoiceFeed) proxyFeed).voiceList.get(0).changeState == 3) {
                            notifyItemChanged(i, VOICE_STATE_PAYLOAD);
                        } else {
                            notifyItemChanged(i, VOICE_PAYLOAD);
                        }
                    }
                }
            }
        }
    }

    public void updateVoteResult(VoteResult voteResult) {
        int dataCount = getDataCount();
        for (int i = 0; i < dataCount; i++) {
            Object item = items.get(i);
            if (item instanceof BaseFeed) {
                BaseFeed baseFeed = (BaseFeed) item;
                // The vote id is compared with each row's relateid; forwarded rows are unwrapped
                // to reach the VoteFeed.
                if (TextUtils.equals(voteResult.getVoteid(), baseFeed.relateid)) {
                    VoteFeed voteFeed = baseFeed instanceof ForwardFeed ?
                            (VoteFeed) ((ForwardFeed) baseFeed).getRealFeed() : (VoteFeed) baseFeed;
                    voteFeed.setOptions(voteResult.getOptions());
                    voteFeed.setPeople(voteResult.getPeople());
                    // After the results are copied in, voting is turned off, and only the first
                    // matching row is refreshed through VOTE_PAYLOAD.
                    voteFeed.setCanvote(Boolean.FALSE);
                    notifyItemChanged(i, VOTE_PAYLOAD);
                    break;
                }
            }
        }
    }
}
