/*
 * Keeps the "me" page's feeds in one list that drives the row count and positions. bindHeader
 * replaces that list with the first page, and addData appends later pages, skipping feeds whose
 * relateid is already listed. onVoteResult and updateFeed change rows in place and notify only the
 * rows they touched. RowHolder builds each row in code. bind shows the title and cover of the
 * forwarded (real) feed, but the author and every click use the outer feed.
 */
package com.bralefen.profile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteResult;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dynamics (feeds) of the "me" page, one row each: the author, the text and the cover. Taps go
 * to the feed listener: the row opens the feed, the author opens the profile, a video cover plays
 * the video. A vote result or an updated feed from the bus refreshes its row.
 */
public class MeDynamicAdapter extends RecyclerListViewWrapper.RefreshAdapter<FocusData, FocusData> {

    /**
     * The only source of rows: getDataCount and every bind read it, so any change to it must be
     * followed by a notify call.
     */
    private final List<BaseFeed> feeds = new ArrayList<>();
    private final String from;
    private LinearFeedListener feedListener;
    private LinearFeedStateManager stateManager;

    public MeDynamicAdapter(RecyclerListViewWrapper<?, ?> wrapper, Context context, String from) {
        super(wrapper, context);
        this.from = from;
    }

    public void setFeedListener(LinearFeedListener feedListener) {
        this.feedListener = feedListener;
    }

    /** The page's row-state keeper; these plain rows save no state of their own into it. */
    public void setStateManager(LinearFeedStateManager stateManager) {
        this.stateManager = stateManager;
    }

    /**
     * Returns the live list, not a copy; a caller that changes it must notify the adapter itself.
     */
    public List<BaseFeed> getFeeds() {
        return feeds;
    }

    @Override
    protected void bindHeader(FocusData header) {
        // The first page always starts from an empty list; a null header or null feeds leaves the
        // list empty.
        feeds.clear();
        if (header != null && header.feeds != null) {
            feeds.addAll(header.feeds);
        }
        notifyDataSetChanged();
    }

    /** A later page; feeds already listed (same relateid) are skipped. */
    @Override
    protected void addData(FocusData data) {
        if (data == null || data.feeds == null) {
            return;
        }
        // start is taken before adding. For example, 20 rows and a page of 20 with 3 already
        // listed gives notifyItemRangeInserted(20, 17); a page with nothing new inserts a range of
        // 0.
        int start = feeds.size();
        for (BaseFeed feed : data.feeds) {
            // indexOf searches the list as it grows, so a duplicate inside the same page is
            // skipped too, while a feed with an empty relateid is always added.
            if (feed != null && indexOf(feed.relateid) < 0) {
                feeds.add(feed);
            }
        }
        notifyItemRangeInserted(start, feeds.size() - start);
    }

    /**
     * A linear scan, so appending m feeds to n rows costs about n times m comparisons; an empty
     * relateid never matches anything.
     */
    private int indexOf(String relateid) {
        if (TextUtils.isEmpty(relateid)) {
            return -1;
        }
        for (int i = 0; i < feeds.size(); i++) {
            if (TextUtils.equals(relateid, feeds.get(i).relateid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getDataCount() {
        return feeds.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every data row uses the same RowHolder, so there is a single view type.
        return 0;
    }

    /** A vote was cast: the vote's feed (itself or forwarded) takes the counts and stops taking votes. */
    public void onVoteResult(VoteResult result) {
        if (result == null) {
            return;
        }
        for (int i = 0; i < feeds.size(); i++) {
            BaseFeed feed = feeds.get(i);
            // A repost carries the vote in its real feed, so the counts go there, but the outer
            // row's position is the one refreshed.
            BaseFeed real = feed instanceof BaseFocusFeed ? ((BaseFocusFeed) feed).getRealFeed() : feed;
            // The loop does not stop at the first match, so the original and each repost of the
            // same vote all update.
            if (real instanceof VoteFeed && TextUtils.equals(real.relateid, result.getVoteid())) {
                VoteFeed vote = (VoteFeed) real;
                vote.setOptions(result.getOptions());
                vote.setPeople(result.getPeople());
                vote.setCanvote(false);
                notifyItemChanged(i);
            }
        }
    }

    /** A feed changed elsewhere (likes, comments, text): its row shows the new copy. */
    public void updateFeed(BaseFocusFeed feed) {
        if (feed == null) {
            return;
        }
        // The match is on the outer feed's relateid and the whole object is replaced; a feed that
        // is not listed is ignored.
        int index = indexOf(feed.relateid);
        if (index >= 0) {
            feeds.set(index, feed);
            notifyItemChanged(index);
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The adapter's from value becomes the holder's tag; each holder builds its own view tree.
        return new RowHolder(context, from);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        ((RowHolder) holder).bind(feeds.get(position), position);
    }

    private final class RowHolder extends FeedViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView text;
        final SimpleDraweeView cover;

        RowHolder(Context context, String tag) {
            super(new LinearLayout(context), tag);
            // pad is 12 dp in pixels, truncated by the int cast; at density 3.0 it is 36 px, which
            // makes the avatar 108 px square and the cover 576 px high.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout head = new LinearLayout(context);
            head.setGravity(Gravity.CENTER_VERTICAL);
            avatar = new SimpleDraweeView(context);
            head.addView(avatar, new LinearLayout.LayoutParams(pad * 3, pad * 3));
            name = new TextView(context);
            name.setPadding(pad, 0, 0, 0);
            name.setTextColor(Color.DKGRAY);
            head.addView(name);
            row.addView(head);
            text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setPadding(0, pad / 2, 0, pad / 2);
            row.addView(text);
            cover = new SimpleDraweeView(context);
            row.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 16));
        }

        void bind(final BaseFeed feed, final int position) {
            // A feed that is not a BaseFocusFeed shows an empty name and text, no cover and no row
            // click.
            final BaseFocusFeed focusFeed = feed instanceof BaseFocusFeed ? (BaseFocusFeed) feed : null;
            if (focusFeed == null) {
                name.setText("");
                text.setText("");
                cover.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                return;
            }
            // A feed that is not forwarded has no real feed and stands for itself.
            BaseFocusFeed real = focusFeed.getRealFeed();
            if (real == null) {
                real = focusFeed;
            }
            if (focusFeed.author != null) {
                name.setText(focusFeed.author.getVerifiedName());
                FrescoImageLoader.getInstance().loadImage(avatar, focusFeed.author.avatar, "me_dynamic");
            } else {
                name.setText("");
                avatar.setImageURI((String) null);
            }
            text.setText(real.title);
            text.setVisibility(TextUtils.isEmpty(real.title) ? View.GONE : View.VISIBLE);
            // Decided on the real feed, so a repost of a video also plays on a cover tap.
            final boolean video = real instanceof VideoFeed;
            // a photo post carries its pictures in images (no image of its own): the first is its cover
            String picture = real instanceof ImageFeed && Utils.size(((ImageFeed) real).images) > 0 ? ((ImageFeed) real).images.get(0).image : real.image;
            if (TextUtils.isEmpty(picture)) {
                cover.setVisibility(View.GONE);
            } else {
                cover.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(cover, picture, "me_dynamic");
            }
            // With no listener set, the row only shows its content.
            if (feedListener == null) {
                return;
            }
            // The listener gets the outer feed, the repost itself when forwarded, not the real
            // feed.
            itemView.setOnClickListener(v -> feedListener.onFeedClick(focusFeed, v));
            View.OnClickListener toAuthor = v -> feedListener.onAuthorClick(focusFeed, focusFeed.author, v);
            avatar.setOnClickListener(toAuthor);
            name.setOnClickListener(toAuthor);
            // position is captured at bind time and is passed only to onVideoClick.
            cover.setOnClickListener(v -> {
                if (video) {
                    feedListener.onVideoClick(focusFeed, v, position);
                } else {
                    feedListener.onFeedClick(focusFeed, v);
                }
            });
        }
    }
}
