package com.bralefen.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.callback.PageCallback;
import com.bralefen.video.callback.VideoPlayManager;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.VideoDetailInputDisplayView;
import com.bralefen.video.widget.VideoDetailSeekbarView;

/**
 * One page of the video detail pager. The pager keeps a single page view and binds it to the feed
 * of the selected page (setCurrentFeedId): the feed is loaded, bound (onBindFeed) and played. The
 * activity forwards its life cycle (onPause, onResume, onDestroy, back) here; a subclass gives the
 * layout, the cover and the player, and reacts to the hooks.
 */
public abstract class BaseDetailPageView implements View.OnClickListener, VideoPlayManager,
        VideoDetailPlayView.PlayCallback, VideoDetailSeekbarView.OnSeekListener,
        ModelRequestListener<BaseFocusFeed> {

    protected Activity activity;
    protected View rootView;
    protected ViewGroup container;
    protected PageCallback pageCallback;
    protected VideoCommentsView commentsView;

    /** The feed on this page, the one the page shows (a forward's content), and its author. */
    protected BaseFocusFeed baseFeed;
    protected BaseFocusFeed currentFeed;
    protected BaseFocusFeed targetFeed;
    protected AuchorBean author;

    protected View followView;
    protected View ownerView;
    protected VideoDetailInputDisplayView hintView;
    protected PopupWindow moreMenu;
    protected ContentShareMenu shareMenu;

    /** 1: a double tap only marks the video liked, without counting it again. */
    protected int favoriteMode;
    protected long enterTime;
    protected String detailId;
    protected String sourcePage = "video_detail";
    /** Another screen of the app lies under this one (back returns to it). */
    protected boolean activityRunning = true;

    private HttpTask feedRequest;
    private boolean destroyed;

    // ---- what the subclass gives ----

    public abstract int getLayoutRes();

    protected abstract ImageView getCoverView();

    public abstract void onRequestMore();

    public abstract boolean onPopupHidden2();

    public abstract int getCurrentPosition();

    public abstract boolean canSlideBack();

    public abstract boolean isStopped();

    public abstract boolean isCommentsShown();

    public abstract boolean handleBackPressed();

    public abstract boolean isFullScreenMode();

    public abstract void onHideOverlay();

    public abstract void onShowOverlay();

    public abstract void onShowError(int errno, String msg);

    /** The comment input of the page (made when first asked). */
    public abstract com.bralefen.video.callback.VideoDetailInputController getInputController();

    // ---- set up by the activity ----

    /** Inflates the page's layout (layoutRes, as the activity's detail mode names it). */
    public void init(Activity activity, int layoutRes) {
        this.activity = activity;
        int res = layoutRes != 0 ? layoutRes : getLayoutRes();
        rootView = LayoutInflater.from(activity).inflate(res, new FrameLayout(activity), false);
        followView = findViewById(com.ixvavan.kuaiya.R.id.golive_follow);
        ownerView = findViewById(com.ixvavan.kuaiya.R.id.golive_owner);
        View hint = findViewById(com.ixvavan.kuaiya.R.id.golive_hint);
        hintView = hint instanceof VideoDetailInputDisplayView ? (VideoDetailInputDisplayView) hint : null;
        if (followView != null) {
            followView.setOnClickListener(this);
        }
        onInitViews();
        enterTime = System.currentTimeMillis();
    }

    /** Looks the views up after inflation; subclasses find their own views here. */
    public void onInitViews() {
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setCommentsView(VideoCommentsView commentsView) {
        this.commentsView = commentsView;
    }

    public void setActivityRunning(boolean activityRunning) {
        this.activityRunning = activityRunning;
    }

    public View getView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public Context getHostContext() {
        return activity;
    }

    public Context getViewContext() {
        return rootView != null ? rootView.getContext() : activity;
    }

    // ---- the feed of the page ----

    /** The pager selected the page of feedId: its feed is loaded and bound. */
    public void setCurrentFeedId(String feedId) {
        detailId = feedId;
        enterTime = System.currentTimeMillis();
        if (feedRequest != null) {
            feedRequest.cancel();
        }
        if (TextUtils.isEmpty(feedId)) {
            showLoadError();
            return;
        }
        feedRequest = VideoUtil.requestFocusFeedDetail(feedId, this);
        onPageTrack(feedId);
    }

    @Override
    public void onAsyncResponse(BaseFocusFeed feed) {
    }

    @Override
    public void onResponse(BaseFocusFeed feed) {
        feedRequest = null;
        if (destroyed) {
            return;
        }
        baseFeed = feed;
        currentFeed = feed;
        targetFeed = feed;
        author = feed != null ? feed.author : null;
        onBindFeed(feed);
        if (feed != null) {
            onLoadSuccess();
            onPageEnter();
        }
    }

    @Override
    public void onFailure(HttpError error, int errno, String msg, BaseFocusFeed response) {
        feedRequest = null;
        if (!destroyed) {
            onShowError(errno, msg);
        }
    }

    /** The loaded feed is put on the page. */
    protected void onBindFeed(BaseFocusFeed feed) {
        refreshViews();
    }

    protected void onLoadSuccess() {
        if (pageCallback != null) {
            pageCallback.onPageStart();
        }
    }

    /** The page is on screen with its feed. */
    public void onPageEnter() {
    }

    /** The page's feed was seen (for the page statistics). */
    protected void onPageTrack(String feedId) {
    }

    protected void showLoadError() {
        if (pageCallback != null) {
            pageCallback.hideIndicatorsIfSingle();
        }
    }

    protected void showErrorMessage(String message) {
        if (!TextUtils.isEmpty(message) && activity != null) {
            ToastUtils.showToast(activity, message);
        }
    }

    /** The follow button shows for other users' videos, the owner mark for one's own. */
    protected void refreshViews() {
        boolean own = author != null && TextUtils.equals(author.getUid(), UserUtilsLite.getUserId());
        if (followView != null) {
            followView.setVisibility(author == null || own ? View.GONE : View.VISIBLE);
        }
        if (ownerView != null) {
            ownerView.setVisibility(own ? View.VISIBLE : View.GONE);
        }
    }

    /** The author's profile changed (followed, renamed): the page shows it again. */
    public void refreshUserInfo() {
        refreshViews();
    }

    /** The count of likes after a like (or unlike); a like goes to the server, which keeps it. */
    protected void updatePraise(long praises, boolean favorited) {
        if (baseFeed == null) {
            return;
        }
        baseFeed.praises = Math.max(0, praises);
        baseFeed.favorited = favorited;
        if (favorited) {
            UserHttpManager.getInstance().bindRelateIdDefault(baseFeed.relateid, null);
        }
    }

    /** Goes on by count pages (the pager plays the next one). */
    protected void loadMore(int count) {
        if (pageCallback == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            pageCallback.playNext();
        }
    }

    // ---- actions ----

    @Override
    public void onClick(View v) {
        if (followView != null && v == followView && author != null) {
            openProfileWithFlag(author.getUid(), false);
        }
    }

    protected void openShare(Context context, BaseFocusFeed feed, String type, String sourcePage, BaseDetailPageView page) {
        if (context == null || feed == null || feed.author == null || rootView == null) {
            return;
        }
        ContentShareMenu menu = new ContentShareMenu(context, sourcePage);
        menu.prepareShare(feed.type, feed, feed.author.getUid(), feed.author.getVerifiedName(), feed.author);
        shareMenu = menu;
        onShareMenuCreated(menu);
        menu.showAt(rootView);
    }

    protected void onShareMenuCreated(ContentShareMenu shareMenu) {
    }

    protected void openProfile(String uid) {
        openProfileWithFlag(uid, false);
    }

    /** The profile of uid, by the screen's name (another part's screen); fromGift marks a gift card. */
    protected void openProfileWithFlag(String uid, boolean fromGift) {
        if (activity == null || TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.bralefen.profile.ta.PersonalActivity");
        intent.putExtra("userid", uid);
        intent.putExtra("from", fromGift ? "video_gift" : "video");
        activity.startActivity(intent);
    }

    protected void hideComments() {
        if (commentsView != null) {
            commentsView.hide();
        }
    }

    /** A menu or the comments cover the video. */
    protected boolean hasOpenOverlay() {
        return (shareMenu != null && shareMenu.isShowing())
                || (moreMenu != null && moreMenu.isShowing())
                || (commentsView != null && commentsView.isShowing());
    }

    // ---- player ----

    public void stopPlay() {
        onPlayerStop();
    }

    @Override
    public void onSeek(int position) {
    }

    @Override
    public void onProgress(int duration, int position) {
    }

    @Override
    public void onFirstFrame() {
    }

    /** Key frames and frames decoded so far, in percent. */
    public void onProgressChanged(int keyProgress, int frameProgress) {
    }

    /** The time spent on a video is reported when the page leaves it. */
    protected void onWatchTimeReport(String recordId, String authorFeedId, String authorUid, String recorderFeedId) {
    }

    // ---- life cycle from the activity ----

    public void onResume() {
    }

    public void onPause() {
        if (baseFeed != null) {
            String uid = baseFeed.author != null ? baseFeed.author.getUid() : "";
            onWatchTimeReport(baseFeed.relateid, baseFeed.relateid, uid, detailId);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onDestroy() {
        destroyed = true;
        if (feedRequest != null) {
            feedRequest.cancel();
            feedRequest = null;
        }
        if (shareMenu != null) {
            shareMenu.dismiss();
        }
    }

    public void release() {
        onDestroy();
    }
}
