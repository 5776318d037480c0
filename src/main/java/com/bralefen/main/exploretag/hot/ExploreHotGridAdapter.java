/*
 * Shows a hot list as a grid through the list wrapper's refresh adapter. bindHeader replaces the
 * shown feeds with the head's first page and addData appends later pages; both pass through a
 * filter that keeps lives, banners that have cards and action feeds that have icons. The filtered
 * feeds list is the single source for the count, view types, span sizes and spacing. init sets the
 * shared GridLayoutManager so lives sit two to a row while banner and action rows span the full
 * width. Taps go out through Listener, and release pauses visible cells and sets the flag that
 * onLayoutRefreshed checks.
 */
package com.bralefen.main.exploretag.hot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.ActionFeedHot;
import com.bralefen.bean.ActionIcon;
import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BannerInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.component.HotFeedGridView;
import com.bralefen.main.home.bean.CardInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot tab's list: two columns of live cells, with banner rows and action icon rows over the
 * full width. The head bean holds the first page; later pages are appended. Feeds of other kinds
 * are left out.
 */
public class ExploreHotGridAdapter extends RecyclerListViewWrapper.RefreshAdapter<HotHeadBeanNew, FocusData> {

    /**
     * View types of the data rows; getDataViewType maps feed classes to these values.
     */
    private static final int TYPE_LIVE = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_ACTIONS = 3;
    /**
     * Live cells take one of the two spans; every other row takes both.
     */
    private static final int SPAN_COUNT = 2;

    public interface Listener {
        void onFeedCoverClick(View parent, BaseFocusFeed feed);

        void onFeedItemClick(View parent, BaseFeed feed);

        void onActionIconsShow(List<ActionIcon> icons);

        void onActionIconClick(ActionIcon icon, int position, View actionIcon);

        void onBannerUrlClick(BannerInfo bannerInfo, View view);

        void onCardBannerClick(CardInfo feedCardInfo, int position);

        void onFeedTagClick(View view, BaseFeed feed, String tagName);

        void onBannerShow(CardInfo currentCardInfo, int currentPosition, CardInfo lastCardInfo, int lastPosition);

        void onNotLikeClick(View v, BaseFocusFeed feed);

        void onLiveFeedClick(LiveFeed feed, View parent);

        void onTopicClick(View v, BaseFocusFeed feed, String topic, boolean hasInput);

        void onAuthorClick(View v, BaseFocusFeed feed, AuchorBean author);

        void onFeedItemLongClick(View v, BaseFeed feed);
    }

    private final RecyclerListViewWrapper<HotHeadBeanNew, FocusData> listWrapper;
    private final GridLayoutManager layoutManager;
    private final String rankName;
    /**
     * Holds only the filtered feeds, in display order, so the data row at adapter position i is
     * element i.
     */
    private final List<BaseFeed> feeds = new ArrayList<>();
    private HotHeadBeanNew headBean;
    private Listener listener;
    /**
     * Set by notifyTabSelected and by release; onLayoutRefreshed reports action icons only while
     * it is true.
     */
    private boolean tabSelected;

    public ExploreHotGridAdapter(RecyclerListViewWrapper<HotHeadBeanNew, FocusData> listWrapper, Context context,
                                 GridLayoutManager layoutManager, String rankName) {
        super(listWrapper, context);
        this.listWrapper = listWrapper;
        this.layoutManager = layoutManager;
        this.rankName = rankName;
    }

    /** Banner rows, action rows and the loading footer take the full width. */
    public void init() {
        layoutManager.setSpanCount(SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The bound is checked first because getDataViewType reads feeds by index and
                // would fail past the last feed.
                if (position >= getDataCount()) {
                    return SPAN_COUNT;
                }
                // Example: a banner at 0 and lives at 1 and 2 give spans 2, 1 and 1, so the banner
                // fills the first row and the two lives share the second.
                return getDataViewType(position) == TYPE_LIVE ? 1 : SPAN_COUNT;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getRankName() {
        return rankName;
    }

    public HotHeadBeanNew getHeadBean() {
        return headBean;
    }

    /** Shows the head's page in place of everything shown before. */
    public void setHeadBean(HotHeadBeanNew head) {
        // Takes the same path as a refresh from the wrapper: the feeds are cleared and rebuilt
        // from the head.
        bindHeader(head);
    }

    public void notifyTabSelected() {
        tabSelected = true;
    }

    /** The list was laid out again after a change. */
    public void onLayoutRefreshed() {
        // Reports only the first action feed that has icons, and only while the tab is selected
        // and a listener is set.
        if (tabSelected && listener != null) {
            for (BaseFeed feed : feeds) {
                if (feed instanceof ActionFeedHot && ((ActionFeedHot) feed).icons != null) {
                    listener.onActionIconsShow(((ActionFeedHot) feed).icons);
                    break;
                }
            }
        }
    }

    /** Stops the cells of the list (the page goes away). */
    public void release(boolean selected, RecyclerView recyclerView) {
        // The flag is stored even when no recycler view is given.
        tabSelected = selected;
        if (recyclerView == null) {
            return;
        }
        // Only attached children are visited, so cells already recycled off screen are not paused
        // here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof HotFeedGridView) {
                ((HotFeedGridView) child).pause();
            }
        }
    }

    private static boolean isShown(BaseFeed feed) {
        // A banner needs cards and an action feed needs a non-empty icon list; any other feed that
        // is not a live is dropped, so empty rows never reach the grid.
        return feed instanceof LiveFeed
                || (feed instanceof ActivityBannerFeed && !((ActivityBannerFeed) feed).cards.isEmpty())
                || (feed instanceof ActionFeedHot && ((ActionFeedHot) feed).icons != null && !((ActionFeedHot) feed).icons.isEmpty());
    }

    private void addShown(List<BaseFeed> list) {
        // A null page adds nothing.
        if (list == null) {
            return;
        }
        for (BaseFeed feed : list) {
            if (isShown(feed)) {
                feeds.add(feed);
            }
        }
    }

    @Override
    protected void bindHeader(HotHeadBeanNew header) {
        headBean = header;
        // Clearing before adding makes the head replace the list rather than extend it; a null
        // head or null focus data leaves the list empty.
        feeds.clear();
        if (header != null && header.focusData != null) {
            addShown(header.focusData.feeds);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void addData(FocusData data) {
        // Example: with 10 feeds shown and a page of 5 where 4 pass the filter, start is 10 and
        // rows 10 to 13 are inserted; if none pass, zero rows are inserted.
        int start = feeds.size();
        addShown(data.feeds);
        notifyItemRangeInserted(start, feeds.size() - start);
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    /** The feed shown at an adapter position, null for the footer or out of range. */
    public BaseFeed getFeedAt(int position) {
        return position >= 0 && position < feeds.size() ? feeds.get(position) : null;
    }

    /** Takes the feed at the position out of the list. */
    public BaseFeed removeFeedAt(int position) {
        if (position < 0 || position >= feeds.size()) {
            return null;
        }
        // notifyItemRemoved lets later rows slide into place; every later position drops by one.
        BaseFeed removed = feeds.remove(position);
        notifyItemRemoved(position);
        return removed;
    }

    /** The lives at adapter positions first..last (both included). */
    public List<LiveFeed> getLiveFeeds(int first, int last) {
        List<LiveFeed> lives = new ArrayList<>();
        // first is clamped at 0 and the loop stops at the list end, so a range reaching past the
        // data returns fewer lives; e.g. first -1 and last 3 with 2 feeds reads indices 0 and 1.
        for (int i = Math.max(first, 0); i <= last && i < feeds.size(); i++) {
            if (feeds.get(i) instanceof LiveFeed) {
                lives.add((LiveFeed) feeds.get(i));
            }
        }
        return lives;
    }

    @Override
    public int getDataViewType(int position) {
        BaseFeed feed = feeds.get(position);
        // Any feed that is neither a banner nor an action feed is treated as a live, which matches
        // what isShown lets in.
        if (feed instanceof ActivityBannerFeed) {
            return TYPE_BANNER;
        }
        if (feed instanceof ActionFeedHot) {
            return TYPE_ACTIONS;
        }
        return TYPE_LIVE;
    }

    private int dp(int value) {
        // Converts dp to pixels with the display metrics; at density 3, dp(8) is 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The banner row passes selection and taps on to the adapter's listener, which is read
        // when each event happens.
        if (viewType == TYPE_BANNER) {
            ActivityView banner = new ActivityView(context);
            banner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            banner.setListener(new ActivityView.Listener() {
                @Override
                public void onCardSelected(CardInfo cardInfo, int position, CardInfo previousCardInfo, int prevPosition) {
                    if (listener != null) {
                        listener.onBannerShow(cardInfo, position, previousCardInfo, prevPosition);
                    }
                }

                @Override
                public void onCardBannerClick(CardInfo cardInfo, int position) {
                    if (listener != null) {
                        listener.onCardBannerClick(cardInfo, position);
                    }
                }
            });
            return new FeedViewHolder(banner);
        }
        if (viewType == TYPE_ACTIONS) {
            // The action row starts empty; bindActions fills it with icons at bind time.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(8), dp(8), dp(8), dp(8));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FeedViewHolder(row);
        }
        HotFeedGridView cell = new HotFeedGridView(context);
        // The cell is half the parent width tall, e.g. 540 px in a 1080 px list; before the parent
        // has a width, 180 dp is used instead.
        int size = parent.getWidth() > 0 ? parent.getWidth() / SPAN_COUNT : dp(180);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // Children are added in a fixed order (cover, title, not-like label), and
        // bindDataViewHolder reads them back by index 0, 1 and 2.
        SimpleDraweeView cover = new SimpleDraweeView(context);
        cover.setBackgroundColor(Color.parseColor("#DDDDDD"));
        cell.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setSingleLine(true);
        title.setPadding(dp(6), dp(4), dp(6), dp(4));
        cell.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        TextView notLike = new TextView(context);
        notLike.setText("不感兴趣");
        notLike.setTextColor(Color.WHITE);
        notLike.setBackgroundColor(Color.parseColor("#66000000"));
        notLike.setPadding(dp(6), dp(2), dp(6), dp(2));
        cell.addView(notLike, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new FeedViewHolder(cell);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, final int position) {
        final BaseFeed feed = feeds.get(position);
        View itemView = holder.itemView;
        // Banner and action rows return early; any feed reaching the cast below is a live, as
        // isShown and getDataViewType ensure.
        if (feed instanceof ActivityBannerFeed) {
            ((ActivityView) itemView).setBannerData(((ActivityBannerFeed) feed).cards);
            return;
        }
        if (feed instanceof ActionFeedHot) {
            bindActions((LinearLayout) itemView, ((ActionFeedHot) feed).icons);
            return;
        }
        final LiveFeed live = (LiveFeed) feed;
        final HotFeedGridView cell = (HotFeedGridView) itemView;
        cell.setFeed(live);
        SimpleDraweeView cover = (SimpleDraweeView) cell.getChildAt(0);
        // Setting a null image clears a recycled cell, so it never keeps the previous live's
        // cover.
        if (!TextUtils.isEmpty(live.image)) {
            cover.setImageURI(Uri.parse(live.image));
        } else {
            cover.setImageURI((Uri) null);
        }
        TextView title = (TextView) cell.getChildAt(1);
        // Shows the author's verified name when there is one, otherwise the live's title.
        title.setText(live.author != null && live.author.getVerifiedName() != null ? live.author.getVerifiedName() : live.title);
        // Listeners are set again on each bind so they capture this position's live, not the one
        // from an earlier use of the recycled cell.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFeedCoverClick(cell, live);
                }
            }
        });
        cell.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotLikeClick(v, live);
                }
            }
        });
        cover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onFeedItemLongClick(cell, live);
                }
                // Returns true only when a listener got the event, so without a listener the long
                // press is not consumed.
                return listener != null;
            }
        });
    }

    private void bindActions(LinearLayout row, final List<ActionIcon> icons) {
        // The icons from an earlier bind are removed so they do not pile up when the row is
        // reused.
        row.removeAllViews();
        for (int i = 0; i < icons.size(); i++) {
            final ActionIcon icon = icons.get(i);
            final int index = i;
            SimpleDraweeView view = new SimpleDraweeView(context);
            if (!TextUtils.isEmpty(icon.icon)) {
                view.setImageURI(Uri.parse(icon.icon));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionIconClick(icon, index, v);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly: with 4 icons each one gets a quarter
            // of the width, 48 dp tall.
            row.addView(view, new LinearLayout.LayoutParams(0, dp(48), 1f));
        }
    }

    /** Spacing of the grid: a gap between the two columns and under each row. */
    public class GridNewItermDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Non-live rows and positions past the data get no spacing.
            if (position < 0 || position >= getDataCount() || getDataViewType(position) != TYPE_LIVE) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int gap = dp(2);
            // Example: at density 3 the gap is 6 px, so the left cell gets 3 px on its right and
            // the right cell 3 px on its left, which together make one full gap between the
            // columns, and each cell gets 6 px below.
            if (lp.getSpanIndex() == 0) {
                outRect.set(0, 0, gap / 2, gap);
            } else {
                outRect.set(gap / 2, 0, 0, gap);
            }
        }
    }
}
