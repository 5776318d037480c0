/*
 * Implements every LinearFeedListener callback with a default that opens a screen, opens a panel
 * or starts a network action from the tapped view's Context. Each instance keeps one more-menu and
 * one comment dialog and reuses them for later taps, feeding them the latest feed. The voice
 * player and its url are static and shared by every instance. Actions that need a signed-in user
 * (greeting, like, follow) send a user without a token to the login screen instead. Most handlers
 * return early on a null feed or view.
 */
package com.bralefen.main.feed.linear;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.main.feed.FeedMorePopupMenu;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.FeedCommentDialogFragment;
import com.lidroid.xutils.BaseBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default actions of a linear feed list: a row opens the feed, the author opens the profile,
 * comment / more / greeting open their panels, like toggles the favourite, a voice row plays its
 * clip. Pages override the clicks they handle themselves. tag names the list (the "where" of the
 * feed page, the statistics tag), fromType the page the list is on, pageName the "from" handed to a
 * profile opened from the list.
 */
public class LinearFeedListenerImpl implements LinearFeedListener {

    private static final String TAG = "LinearFeedListenerImpl";

    protected final String tag;
    protected final String fromType;
    protected final String pageName;

    private FeedMorePopupMenu morePopupMenu;
    private FeedCommentDialogFragment commentDialog;

    /** The voice clip playing from a list (one at a time across lists) and its url. */
    private static MediaPlayer voicePlayer;
    private static String voiceUrl;

    public LinearFeedListenerImpl() {
        this("", "", "");
    }

    public LinearFeedListenerImpl(String tag, String fromType) {
        this(tag, fromType, "");
    }

    public LinearFeedListenerImpl(String tag, String fromType, String pageName) {
        this.tag = tag;
        this.fromType = fromType;
        this.pageName = pageName;
    }

    @Override
    public void onFeedClick(BaseFocusFeed feed, View v) {
        if (feed == null || v == null) {
            return;
        }
        // The feed's real content is opened, so a forward opens what it carries. fromType and tag
        // tell the target which page and list the jump came from; -1 and null are passed through
        // unchanged.
        ActivityJumpUtils.jumpFocuse(feed.getRealFeed(), v.getContext(), fromType, tag, -1, null);
    }

    @Override
    public void onItemClick(BaseFocusFeed feed, View v) {
        onFeedClick(feed, v);
    }

    @Override
    public void onMoreClick(BaseFocusFeed feed, View v) {
        if (feed == null || v == null) {
            return;
        }
        if (morePopupMenu == null) {
            morePopupMenu = new FeedMorePopupMenu();
        }
        // The menu gets no sticky code, so no pin row appears. mine is true when the feed belongs
        // to the signed-in uid, which decides between delete and report.
        morePopupMenu.setData(feed.relateid, feed, feed.isHis(UserUtilsLite.getUid()));
        morePopupMenu.show(v.getContext());
    }

    @Override
    public void onAuthorClick(BaseFocusFeed feed, AuchorBean author, View v) {
        // The author's uid is required; pageName is handed on as the source of the profile.
        if (author == null || v == null || author.getUid() == null) {
            return;
        }
        PersonalActivity.start(v.getContext(), author.getUid(), pageName, 0);
    }

    @Override
    public void onSayHiClick(BaseFocusFeed feed, View v) {
        // Needs an Activity Context and an author, and checks the token before showing the
        // greeting dialog for the author's uid.
        if (feed == null || feed.author == null || v == null || !(v.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) v.getContext();
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        new SayHelloDialogManager(activity, feed.author.getUid()).showDialog();
    }

    @Override
    public void onCommentClick(BaseFocusFeed feed, View v, int position) {
        if (feed == null || v == null || !(v.getContext() instanceof FragmentActivity)) {
            return;
        }
        // A missing author passes an empty uid rather than null.
        String authorUid = feed.author == null ? "" : feed.author.getUid();
        // The first tap creates the fragment; later taps reuse it and only swap its arguments, so
        // one dialog serves every row of this listener.
        if (commentDialog == null) {
            commentDialog = FeedCommentDialogFragment.newInstance(feed.relateid, String.valueOf(feed.type), 0, authorUid, tag);
        } else {
            commentDialog.updateArguments(feed.relateid, String.valueOf(feed.type), authorUid, tag);
        }
        commentDialog.showDialog(((FragmentActivity) v.getContext()).getSupportFragmentManager());
    }

    /** Toggles the feed's favourite (login first); true once the request is sent. */
    @Override
    public boolean onLikeClick(BaseFocusFeed feed, View v) {
        if (feed == null || v == null) {
            return false;
        }
        Context context = v.getContext();
        if (!UserUtilsLite.hasToken()) {
            if (context instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) context);
            }
            // With no token, no request is sent and false is returned, after opening login when
            // the Context is an Activity.
            return false;
        }
        // a forward is favoured together with its original
        String originId = feed instanceof ForwardFeed && ((ForwardFeed) feed).origin != null
                ? ((ForwardFeed) feed).origin.relateid : null;
        // The current favorited flag picks the direction: true unbinds, false binds. Only binding
        // logs the feed_favorite event with the list tag, and the flag itself is not changed here.
        if (feed.favorited) {
            UserHttpManager.getInstance().unbindRelateIdDefault(feed.relateid, originId);
        } else {
            UserHttpManager.getInstance().bindRelateIdDefault(feed.relateid, originId);
            EventAgentWrapper.onEvent(context, "feed_favorite", "from", tag);
        }
        return true;
    }

    @Override
    public void onVideoClick(BaseFocusFeed feed, View v, int position) {
        if (feed == null || v == null) {
            return;
        }
        // Opens the video detail for this feed; position is not used.
        VideoUtil.openFocusVideoDetailAt(v.getContext(), feed, null, 0);
    }

    /** The row plays its video by itself; pages that keep count of plays override this. */
    @Override
    public void onVideoPlay(BaseFocusFeed feed, View v, int position) {
        LivingLog.d(TAG, "video playing in ", tag, " at ", position);
    }

    /**
     * Plays the voice feed's clip, or stops it when it is the one playing; true when a clip
     * started.
     */
    @Override
    public boolean onPlayClick(BaseFocusFeed feed, View v) {
        BaseFocusFeed realFeed = feed == null ? null : feed.getRealFeed();
        if (!(realFeed instanceof VoiceFeed)) {
            return false;
        }
        VoiceFeed voiceFeed = (VoiceFeed) realFeed;
        if (voiceFeed.voiceList == null || voiceFeed.voiceList.isEmpty()
                || TextUtils.isEmpty(voiceFeed.voiceList.get(0).url)) {
            return false;
        }
        String url = voiceFeed.voiceList.get(0).url;
        // The comparison happens before stopping, since stopVoice clears voiceUrl. A tap on the
        // clip that is playing stops it and returns false; a tap on another clip stops the old one
        // and starts the new one.
        boolean wasPlaying = url.equals(voiceUrl);
        stopVoice();
        if (wasPlaying) {
            return false;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            // start runs once preparation finishes, not on the tap itself. When the clip ends,
            // stopVoice releases the player and clears the url, so the next tap on it plays again.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> stopVoice());
            player.prepareAsync();
        } catch (Exception e) {
            LivingLog.e(TAG, "voice not played: ", e);
            player.release();
            return false;
        }
        // The player is stored while still preparing, so a second tap on the same url before
        // playback starts also stops it.
        voicePlayer = player;
        voiceUrl = url;
        return true;
    }

    private static void stopVoice() {
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
        voiceUrl = null;
    }

    /** Only the page knows what a feed's action button leads to; the default opens the feed. */
    @Override
    public void onFeedAction(@NotNull BaseFocusFeed feed, @Nullable View v) {
        onFeedClick(feed, v);
    }

    @Override
    public void onFollowClick(@NotNull RecommendUser user, @NotNull View v) {
        // Without a uid nothing happens; without a token, login opens instead of a follow request.
        if (user.getUid() == null) {
            return;
        }
        if (!UserUtilsLite.hasToken()) {
            if (v.getContext() instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) v.getContext());
            }
            return;
        }
        UserNetHelper.tryFollow(user.getUid(), "", tag, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {
            }

            @Override
            public void onResponse(BaseBean bean) {
                // Only a successful reply marks the user as followed; a failure is logged and the
                // user is left as it was.
                user.setFollowed(true);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                LivingLog.e(TAG, "follow failed: ", errno, msg);
            }
        });
    }

    /** Opens the videos of the topic. */
    @Override
    public void onTagClick(@Nullable String topic, @NotNull View v) {
        // An empty or null topic does nothing.
        if (!TextUtils.isEmpty(topic)) {
            ActivityJumpUtils.jumpVideoFeedActivity(v.getContext(), topic);
        }
    }
}
