/*
 * Routes every tap from the rows of a linear feed list to the one LinearFeedListener passed in, so
 * each row type's listener interface is served by a single object. Most calls are passed straight
 * through, but many different taps (header, footer, cover, live detail, live cover) all become
 * onFeedClick, and share becomes onMoreClick. A follow is handled here rather than passed on. Vote
 * taps go to a VoteCoverImpl the object keeps for its whole life, whose result callback does
 * nothing further.
 */
package com.bralefen.main.feed.linear;

import android.app.Activity;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.image.LinearImageView;
import com.bralefen.feeds.live.LinearLiveView;
import com.bralefen.feeds.origindelete.LinearOriginDeleteView;
import com.bralefen.feeds.replay.LinearReplayView;
import com.bralefen.feeds.replaycollection.LinearReplayCollectionView;
import com.bralefen.feeds.text.LinearTextView;
import com.bralefen.feeds.video.LinearVideoView;
import com.bralefen.feeds.voice.LinearVoiceView;
import com.bralefen.feeds.vote.LinearVoteView;
import com.bralefen.feeds.web.LinearWebDynamicView;
import com.bralefen.main.feed.linear.impl.VoteCoverImpl;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;

import kotlin.Unit;

/**
 * The row listeners of a linear feed list whose page hands one LinearFeedListener for all its rows
 * (AdapterUtils): each row's taps go to the matching call of that listener; a follow from a header
 * follows the author, a vote goes through the vote cover's own handling.
 */
public class LinearFeedListenerRows implements LinearLiveView.Listener, LinearReplayView.Listener,
        LinearVideoView.Listener, LinearImageView.Listener, LinearWebDynamicView.Listener,
        LinearOriginDeleteView.Listener, LinearReplayCollectionView.Listener, LinearVoteView.Listener,
        LinearTextView.Listener, LinearVoiceView.Listener {

    private final LinearFeedListener listener;
    private final VoteCoverImpl voteCover = new VoteCoverImpl(result -> Unit.INSTANCE);

    public LinearFeedListenerRows(LinearFeedListener listener) {
        this.listener = listener;
    }

    // header

    @Override
    public void onFollowClick(BaseFocusFeed feed, View view) {
        // A missing feed, author or view makes the tap do nothing, so nothing below needs a null
        // check.
        if (feed == null || feed.author == null || view == null) {
            return;
        }
        // Without a login token the user is sent to log in; the cast requires the button's context
        // to be an Activity.
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) view.getContext());
            return;
        }
        // The row is marked followed and the button hidden right after the request is sent;
        // nothing here waits for the request to answer or undoes this if it fails.
        UserNetHelper.followUser(feed.author.getUid(), "");
        feed.author.followed = true;
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAuthorClick(BaseFocusFeed feed, AuchorBean auchor, View view) {
        listener.onAuthorClick(feed, auchor, view);
    }

    @Override
    public void onHeaderClick(BaseFocusFeed feed, View view) {
        listener.onFeedClick(feed, view);
    }

    @Override
    public void onTopicClick(BaseFocusFeed feed, String topic, View view) {
        listener.onTagClick(topic, view);
    }

    // footer

    @Override
    public boolean onFavoriteClick(BaseFocusFeed feed, View view) {
        // The listener's boolean is handed back to the favorite view unchanged.
        return listener.onLikeClick(feed, view);
    }

    @Override
    public void onCommentClick(BaseFocusFeed feed, View view, int position) {
        listener.onCommentClick(feed, view, position);
    }

    @Override
    public void onVideoDetailClick(BaseFocusFeed feed, View view) {
        // A tap on the video detail carries no position, so -1 stands in its place.
        listener.onVideoClick(feed, view, -1);
    }

    @Override
    public void onFooterClick(BaseFocusFeed feed, View view) {
        listener.onFeedClick(feed, view);
    }

    @Override
    public void onMoreClick(BaseFocusFeed feed, View view) {
        listener.onMoreClick(feed, view);
    }

    @Override
    public void onSayHelloClick(BaseFocusFeed feed, View view) {
        listener.onSayHiClick(feed, view);
    }

    @Override
    public void onShareClick(BaseFocusFeed feed, View view) {
        // Share has no call of its own on the listener and opens the same handling as the more
        // button.
        listener.onMoreClick(feed, view);
    }

    // covers

    @Override
    public void onFeedClick(BaseFocusFeed feed, View view) {
        listener.onFeedClick(feed, view);
    }

    @Override
    public void onLiveDetailClick(BaseFocusFeed feed, View view) {
        listener.onFeedClick(feed, view);
    }

    @Override
    public void onLiveCoverClick(BaseFocusFeed feed, View view) {
        listener.onFeedClick(feed, view);
    }

    @Override
    public void onVideoClick(BaseFocusFeed feed, View view, int position) {
        listener.onVideoClick(feed, view, position);
    }

    @Override
    public void onItemClick(BaseFocusFeed feed, View view) {
        listener.onItemClick(feed, view);
    }

    @Override
    public void onCoverClick(BaseFocusFeed feed, View view) {
        listener.onFeedClick(feed, view);
    }

    @Override
    public void onMomentClick(View view, BaseFeed feed) {
        // The moment view passes a plain BaseFeed; a feed that is not a BaseFocusFeed is dropped,
        // since the listener only takes BaseFocusFeed.
        if (feed instanceof BaseFocusFeed) {
            listener.onItemClick((BaseFocusFeed) feed, view);
        }
    }

    @Override
    public void onVideoPlay(View view, BaseFeed feed, String action) {
        if (feed instanceof BaseFocusFeed) {
            // The action string is not passed on, and the position is given as -1 because this
            // view reports none.
            listener.onVideoPlay((BaseFocusFeed) feed, view, -1);
        }
    }

    @Override
    public void onPlayClicked(BaseFocusFeed feed, View footer) {
        listener.onPlayClick(feed, footer);
    }

    @Override
    public void onCoverClicked(BaseFocusFeed feed, View view) {
        listener.onFeedClick(feed, view);
    }

    @Override
    public void onVoteOptionClick(View view, String voteId, String optionId, String relateId) {
        // Vote option and priority taps never reach the page's listener; the vote cover handles
        // them itself.
        voteCover.onVoteOptionClick(view, voteId, optionId, relateId);
    }

    @Override
    public void onPriorityClick(BaseFocusFeed voteFeed, View view, String voteSummary) {
        voteCover.onPriorityClick(voteFeed, view, voteSummary);
    }

    @Override
    public void onAuchorClick(AuchorBean auchor, View view) {
        // This author tap comes without a feed, so the listener's onAuthorClick must accept a null
        // feed.
        listener.onAuthorClick(null, auchor, view);
    }

    @Override
    public void onCollectionClick(ReplayCollectionInfo info, View view) {
    }
}
