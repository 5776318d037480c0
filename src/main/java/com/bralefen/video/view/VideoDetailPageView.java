/*
 * Drives a video detail page on top of BaseDetailPageView: it binds a feed to a play view,
 * seekbar, thin progress bar, origin-author label and gift panel, and creates the comment input
 * dialog lazily. Control comes in from the play view (start, progress, stop, single and double
 * tap) and from the host lifecycle (enter, pause, resume, back, destroy). These callbacks share
 * flags such as isPlaying, isStopped, pausedByUser and lastProgress, and later callbacks read them
 * to choose between resuming, replaying, or showing and hiding the seekbar. onInitViews has to run
 * before binding or playback callbacks, because they use the views it looks up without null
 * checks. Watch time runs from onVideoStart to onWatchTimeReport.
 */
package com.bralefen.video.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.giftnew.manager.GiftSendListener;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.main.immersion.ISlideDirection;
import com.bralefen.network.HttpError;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.callback.VideoDetailInputController;
import com.bralefen.video.callback.VideoPlayCallback;
import com.bralefen.video.dialog.VideoDetailInputDialog;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video.widget.VideoDetailInputDisplayView;
import com.bralefen.video.widget.VideoDetailSeekbarView;
import com.bralefen.views.HorizonalProgressView;

public class VideoDetailPageView
		extends BaseDetailPageView
		implements ActivityRotateHelper.RotateListener, PopupViewObserver, VideoDetailInputView.InputCallback, VideoDetailInputDisplayView.InputDisplayCallback, VideoDetailInputDialog.InputDialogCallback, VideoDetailPlayView.DoubleClickListener, GiftSendListener {

	private VideoDetailPlayView playView;
	private VideoDetailInputController inputController;
	private VideoDetailSeekbarView seekbarView;
	private HorizonalProgressView progressView;
	private ViewGroup loadingContainer;
	private ImageView extraTagView;
	private TextView originNameView;
	private GiftView giftView;
	private ViewGroup topBar;
	private ViewGroup bottomBar;
	/**
	 * The same object as playView, assigned in onInitViews; taps and seeks drive the player
	 * through this reference.
	 */
	private VideoPlayCallback playCallback;
	/**
	 * Set when a single tap pauses the video and cleared when a tap restarts it; onResume will not
	 * auto-resume while it is true.
	 */
	private boolean pausedByUser = false;
	private boolean pagerEnabled = true;
	private boolean playerReady = false;
	private boolean isRecording = false;
	/**
	 * Set by onVideoStop and cleared by onVideoStart; when true, a tap replays instead of
	 * toggling, and onResume plays from the start.
	 */
	private boolean isStopped = false;
	private boolean isPlaying = false;
	/**
	 * Zero means no start has been recorded since the last watch-time report.
	 */
	private long watchStartTime = 0L;
	/**
	 * Holds the last duration passed to onProgress, not a position; -1 means no progress has
	 * arrived since the last page enter or video start.
	 */
	private int lastProgress = -1;
	private ISlideDirection slideDirection = null;

	@Override
	public boolean onPopupHidden2() {
		return commentsView.isShowing();
	}

	@Override
	protected ImageView getCoverView() {
		return playView.getCover();
	}

	@Override
	public int getLayoutRes() {
		return com.ixvavan.kuaiya.R.layout.am2;
	}

	@Override
	public void onRequestMore() {
		loadMore(1);
	}

	@Override
	protected void onShareMenuCreated(ContentShareMenu shareMenu) {
		if (shareMenu == null) {
			return;
		}
		shareMenu.setPageInfo(sourcePage, "video");
	}

	@Override
	public void onCommentSubmit(String text) {
		// The second argument is true only while the comments view is hidden.
		commentsView.setComment(text, !commentsView.isShowing());
	}

	@Override
	public void clearInput() {
		getInputController().clear();
		String hintText = "";
		showToast(hintText);
	}

	@Override
	public void onInputDismissed(boolean isFullScreenMode) {
		// The hint prompt runs only outside full-screen mode, but the controller state is
		// refreshed in both cases.
		if (!isFullScreenMode) {
			promptInputHint();
		}
		getInputController().updateState();
	}

	@Override
	public void onInputCancel() {
		promptInputHint();
		getInputController().cancel();
	}

	@Override
	public void onFailure(HttpError error, final int errno, final String msg, BaseFocusFeed response) {
		LivingLog.logFormat("VideoDetailPageView", "加载失败:errno:", errno, "msg:", msg, "response:", response);
		// Only errno 1506 shows the error page; every other failure is just logged.
		if (errno != 1506) {
			return;
		}
		showLoadError();
		pageCallback.showLoadError();
	}

	@Override
	public void onShowError(int errno, String msg) {
		// The server message is shown only for errno 1099 with a non-empty text; otherwise a fixed
		// string resource is shown.
		if (errno != 1099 || TextUtils.isEmpty(msg)) {
			ToastUtils.showToast(getHostContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.crt));
			return;
		}
		ToastUtils.showToast(getHostContext(), msg);
	}

	@Override
	protected void onBindFeed(BaseFocusFeed feed) {
		super.onBindFeed(feed);
		// A null feed, or a forwarded or video feed whose origin is deleted, ends binding with the
		// host's error page, so none of the views below are touched.
		if (feed == null || feed instanceof ForwardFeed && ((ForwardFeed) feed).isOriginDeleted() || feed instanceof VideoFeed && ((VideoFeed) feed).isOriginDeleted()) {
			pageCallback.showLoadError();
			return;
		}

		// The tag is visible only when the feed sets extra_tag and the owner view is not visible.
		extraTagView.setVisibility(feed.extra_tag && ownerView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		updateOriginHint(feed);
		playView.bindFeed(feed);
		playView.setCallback(this);
		// The follow button is hidden only when the bound author's uid equals the logged-in user's
		// id.
		if (!TextUtils.equals(author.getUid(), UserUtilsLite.getUserId())) {
			followView.setVisibility(View.VISIBLE);
		} else {
			followView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLoadSuccess() {
		super.onLoadSuccess();
		loadingContainer.setVisibility(View.VISIBLE);
		refreshViews();
	}

	@Override
	public void onPageEnter() {
		super.onPageEnter();
		// Clears the progress state from the previous page so the first onProgress call after
		// entering counts as the first again.
		lastProgress = -1;
		final long time = System.currentTimeMillis() - enterTime;
		EventAgentWrapper.onEnterDetailEvent(getHostContext(), "video", detailId, UserUtilsLite.getUserId(), String.valueOf(time));
		progressView.reset();
		isPlaying = false;
		playView.reset();
	}

	@Override
	public void onHideOverlay() {
	}

	@Override
	public void onShowOverlay() {
	}

	@Override
	public VideoPlayCallback getPlayCallback() {
		return playCallback;
	}

	@Override
	public boolean isPagerEnabled() {
		return pagerEnabled;
	}

	@Override
	protected void showLoadError() {
		super.showLoadError();
		loadingContainer.setVisibility(View.GONE);
		String errorTip = StringUtils.getString(com.ixvavan.kuaiya.R.string.crw);
		showErrorMessage(errorTip);
	}

	@Override
	public int getCurrentPosition() {
		return seekbarView.getPosition();
	}

	@Override
	public boolean canSlideBack() {
		// Slide-back is blocked while any overlay, the gift panel, the more menu or the share menu
		// is on screen.
		if (hasOpenOverlay()) {
			return false;
		}
		if (giftView != null && giftView.isShown()) {
			return false;
		}
		if (moreMenu != null && moreMenu.isShowing()) {
			return false;
		}
		if (shareMenu != null && shareMenu.isShowing()) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == com.ixvavan.kuaiya.R.id.bac) {
			openShare(getHostContext(), baseFeed, "video", sourcePage, this);
		} else if (id == com.ixvavan.kuaiya.R.id.ekh) {
			openAuthorPage();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// In this class isFullScreenMode always returns false, so the relayout is reached only if
		// a subclass overrides it.
		if (!isFullScreenMode()) {
			return;
		}
		if (playView == null) {
			return;
		}
		playView.updateVideoLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (playView != null) {
			playView.release();
		}
		if (giftView != null) {
			giftView.destroy();
		}
	}

	@Override
	public void onVideoStart() {
		LivingLog.logInfo("VideoDetailPageView", "onVideoStart");
		// Resetting lastProgress lets the next onProgress decide again whether the progress bar
		// pauses or resets for this video's length.
		lastProgress = -1;
		progressView.reset();
		isPlaying = true;
		// Start of the interval that onWatchTimeReport turns into seconds watched.
		watchStartTime = System.currentTimeMillis();
		isStopped = false;
		if (playView != null) {
			playView.onStart();
		}
		seekbarView.onPause();
		if (pageCallback != null) {
			pageCallback.onVideoPlayed();
		}
	}

	@Override
	public void onVideoSingleTap() {
		LivingLog.logFormat("VideoDetailPageView", "onVideoSingleTap:mIsRecording:", isRecording);
		// If the player has stopped, the tap replays; the flag is true when the seekbar position
		// has reached its duration.
		if (isStopped()) {
			playCallback.replay(getCurrentPosition() >= seekbarView.getDuration());
		} else if (playCallback.isPlaying()) {
			pausedByUser = true;
			playCallback.pause();
			// long videos (one minute or more) show the seekbar while paused
			if (lastProgress != -1 && lastProgress >= 60000) {
				progressView.show();
				seekbarView.show();
			}
		} else {
			pausedByUser = false;
			playCallback.start(getCurrentPosition());
			if (lastProgress != -1 && lastProgress >= 60000) {
				progressView.hide();
				seekbarView.hide();
			}
		}
	}

	@Override
	public void onDoubleClick() {
		// With favoriteMode 1 the feed is marked favorited with an unchanged count and no
		// animation; in any other mode the count rises by one and the animation plays. A feed that
		// is already favorited is left alone in both cases.
		if (favoriteMode == 1) {
			if (!baseFeed.favorited) {
				baseFeed.favorited = true;
				updatePraise(baseFeed.praises, true);
			}
		} else {
			if (!baseFeed.favorited) {
				baseFeed.favorited = true;
				updatePraise(baseFeed.praises + 1L, true);
				VideoUtil.showPraiseAnimation(getCoverView());
			}
		}
	}

	@Override
	public void onVideoStop() {
		isStopped = true;
		if (playView == null) {
			return;
		}
		playView.stopPlay();
	}

	@Override
	public boolean isStopped() {
		return isStopped;
	}

	@Override
	public void onSeek(int position) {
		// The bars are hidden before seeking. A playing video only seeks, a prepared but idle one
		// seeks and then starts, and a player that is not prepared ignores the seek.
		if (playCallback == null) {
			return;
		}
		progressView.hide();
		seekbarView.hide();
		if (playCallback.isPlaying()) {
			playCallback.seekTo(position);
		} else if (playCallback.isPrepared()) {
			playCallback.seekTo(position);
			playCallback.start(position);
		}
	}

	@Override
	public boolean handleBackPressed() {
		LivingLog.logInfo("VideoDetailPageView", "onBackPressed:isFullScreenMode:" + isFullScreenMode());
		// Checks in priority order: top overlay, gift panel, full-screen, then comments. Each one
		// that applies consumes the back press by returning true.
		if (pageCallback.hasTopOverlay()) {
			pageCallback.getCloseView().performClick();
			return true;
		} else if (giftView.isShown()) {
			giftView.close(false);
			return true;
		} else if (isFullScreenMode()) {
			onHideOverlay();
			return true;
		} else {
			if (commentsView.isShowing()) {
				hideComments();
				return true;
			}
			// Leaving the page resets the player. When no activity is running, the square category
			// is opened first, and false is returned so the host finishes the back navigation.
			this.playView.reset();
			LivingLog.logInfo("VideoDetailPageView", "onBackPressed:hasActivityRunning=" + activityRunning);
			if (!activityRunning) {
				VideoUtil.openSquareCategory(getHostContext(), "hotnewfeeds");
			}
			return false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		playView.pause();
		seekbarView.onPause();
		progressView.pause();
	}

	@Override
	public void onProgress(int duration, int position) {
		seekbarView.updateProgress(duration, position);
		progressView.setMax(duration);
		progressView.setProgress(position);
		// On the first progress callback while playing, videos of 60000 ms or more pause the thin
		// bar and shorter ones reset it; later callbacks only update max and progress.
		if (lastProgress == -1 && isPlaying) {
			if (duration >= 60000) {
				progressView.pause();
			} else {
				progressView.reset();
			}
		}
		lastProgress = duration;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes when the player is prepared, the user did not pause it and auto-resume is
		// allowed, or whenever playback had stopped. A stopped player restarts from zero, and any
		// other case continues from the seekbar position.
		if ((playView.isPrepared() && !pausedByUser && shouldAutoResume()) || isStopped()) {
			if (isStopped()) {
				setPlayerReady(true);
				playView.playFromStart();
			} else {
				int position = getCurrentPosition();
				playView.start(position);
			}
		}
	}

	/**
	 * Always true here; subclasses can override it to turn off auto-resume in onResume.
	 */
	public boolean shouldAutoResume() {
		return true;
	}

	@Override
	public boolean isCommentsShown() {
		return pageCallback.isCommentsShown();
	}

	@Override
	public boolean isPlayerReady() {
		return playerReady;
	}

	@Override
	public void setPlayerReady(boolean ready) {
		playerReady = ready;
	}

	@Override
	public void onPlayerResume() {
		if (playView == null) {
			return;
		}
		playView.resume();
	}

	@Override
	public void onPlayerSuspend() {
		if (playView == null) {
			return;
		}
		playView.suspend();
	}

	@Override
	public void onPlayerStop() {
		if (playView == null) {
			return;
		}
		playView.stop();
	}

	@Override
	public void onPopupShown(String key) {
		pageCallback.dismissOverlays();
	}

	@Override
	public void onPopupHidden(String key) {
		pageCallback.restoreOverlays();
	}

	@Override
	public VideoDetailInputController getInputController() {
		// The dialog is built once and cached. Its show and dismiss listeners hide and restore the
		// top and bottom bars around typing.
		if (inputController != null) {
			return inputController;
		}
		VideoDetailInputDialog dialog = new VideoDetailInputDialog(getViewContext(), this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setOverlayVisible(true);
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				setOverlayVisible(false);
			}
		});
		dialog.setPageCallback(pageCallback);
		inputController = dialog;
		dialog.setInputCallback(this);
		return inputController;
	}

	private void promptInputHint() {
		// Does nothing unless the input dialog is showing; otherwise it sets the hint and hides
		// the comments view.
		if (!getInputController().isShowing()) {
			return;
		}
		getInputController().showHint(StringUtils.getString(com.ixvavan.kuaiya.R.string.a6h));
		commentsView.hide();
	}

	private void openAuthorPage() {
		if (currentFeed == null || currentFeed.author == null) {
			return;
		}
		playView.pause();
		openProfile(currentFeed.author.uid);
	}

	private void setOverlayVisible(boolean visible) {
		// Also skipped while comments are showing, so the dialog does not change bar visibility
		// behind the comments view. INVISIBLE keeps the bars' layout space.
		if (topBar == null || bottomBar == null || commentsView.isShowing()) {
			return;
		}
		topBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		bottomBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void showToast(String toastText) {
		hintView.setHint(toastText);
		commentsView.setCommentText(toastText);
	}

	@Override
	public void openAuthorProfile() {
		// The author of a forwarded target feed is preferred; the bound author is the fallback,
		// and if both are missing nothing opens.
		if (targetFeed != null && targetFeed instanceof ForwardFeed && ((ForwardFeed) targetFeed).author != null) {
			openProfileWithFlag(((ForwardFeed) targetFeed).author.uid, true);
			return;
		}
		if (author == null) {
			return;
		}
		openProfileWithFlag(author.uid, true);
	}

	@Override
	public void bindGift(int controller) {
		// Gift info is applied only when the gift view, author, base feed and current feed are all
		// present.
		if (giftView == null || author == null || baseFeed == null || currentFeed == null) {
			return;
		}
		giftView.setSourceInfo(21, "video", baseFeed.relateid);
		giftView.setFeed(baseFeed);
		giftView.setAuthor(author);
		giftView.setHint(StringUtils.getString(com.ixvavan.kuaiya.R.string.cs5, author.getVerifiedName()));
	}

	@Override
	public void onProgressChanged(int keyProgress, int frameProgress) {
		super.onProgressChanged(keyProgress, frameProgress);
	}

	@Override
	public void onFirstFrame() {
		pageCallback.onFirstFrame();
	}

	// shows "@author" of the original feed when the displayed video comes from another author
	private void updateOriginHint(BaseFocusFeed data) {
		// Feed resolution: for a forward, origin is the forwarded feed (or the forward itself if
		// that is null), and forwardOrigin is the origin's own inner origin when it has one. For
		// any other feed, origin is the feed itself, and forwardOrigin is its video origin if
		// present. The caller has already rejected a null feed.
		boolean isForward = (data instanceof ForwardFeed);
		BaseFocusFeed forwardOrigin = null;
		BaseFocusFeed origin = null;
		AuchorBean originAuthor = null;

		if (isForward) {
			ForwardFeed forward = (ForwardFeed) data;
			forwardOrigin = forward;
			if (forward.isOriginDeleted()) {
				showLoadError();
				return;
			}

			origin = forward.origin;
			if (origin != null) {
				BaseFocusFeed innerOrigin = origin instanceof VideoFeed ? ((VideoFeed) origin).origin : null;
				if (innerOrigin != null) {
					forwardOrigin = innerOrigin;
					originAuthor = innerOrigin.author;
				} else {
					forwardOrigin = origin;
					originAuthor = origin.author;
				}
			} else {
				origin = forward;
				originAuthor = forward.author;
			}
		} else {
			origin = data;
			forwardOrigin = data;
			if (data instanceof VideoFeed) {
				VideoFeed video = (VideoFeed) data;
				if (video.isOriginDeleted()) {
					showLoadError();
					return;
				}
				if (video.origin != null) {
					forwardOrigin = video.origin;
				}
			}

			originAuthor = forwardOrigin.author;
		}

		// The label appears only when the resolved authors differ and forwardOrigin is not a
		// mode-1 video. The text shows origin's author, not originAuthor.
		if (forwardOrigin != null
				&& (!(forwardOrigin instanceof VideoFeed) || ((VideoFeed) forwardOrigin).mode != 1)
				&& originAuthor != null
				&& origin != null
				&& origin.author != null
				&& !TextUtils.equals(originAuthor.getUid(), origin.author.getUid())) {
			// isRecording is read only by the single-tap log line.
			isRecording = true;
			originNameView.setVisibility(View.VISIBLE);
			String tagHint = "  " + StringUtils.getString(com.qihoo.qchat.R.string.utils_record);
			String displayName = "@" + origin.author.getVerifiedName();
			final int maxDisplayLen = 16;
			// The @ is counted in the limit: a 20-character name gives 21 characters, which are
			// cut to 16 and followed by "...", making 19 before the tag is appended.
			if (displayName.length() > maxDisplayLen) {
				displayName = displayName.substring(0, maxDisplayLen) + "...";
			}
			displayName = displayName + tagHint;
			SpannableString spannable = new SpannableString(displayName);
			// The span starts at length minus the tag length, so only the appended tag hint gets
			// the translucent colour.
			spannable.setSpan(new ForegroundColorSpan(getViewContext().getResources().getColor(com.qihoo.qchatkit.R.color.alpha80_white)),
					displayName.length() - tagHint.length(), displayName.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			originNameView.setText(spannable);
		} else {
			originNameView.setVisibility(View.GONE);
			isRecording = false;
		}
	}

	@Override
	public void onInitViews() {
		super.onInitViews();
		progressView = (HorizonalProgressView) findViewById(com.ixvavan.kuaiya.R.id.eou);
		progressView.setBgColor(getViewContext().getResources().getColor(com.qihoo.qchatkit.R.color.alpha20_white));
		progressView.setProgressColor(getViewContext().getResources().getColor(com.qihoo.qchatkit.R.color.white));
		progressView.setProgress(0);
		progressView.reset();
		loadingContainer = (ViewGroup) findViewById(com.ixvavan.kuaiya.R.id.eon);
		playView = (VideoDetailPlayView) findViewById(com.ixvavan.kuaiya.R.id.eop);
		// From here on, playback control and view updates go through the same play view.
		playCallback = playView;
		// The slide direction is applied only if it was set before views were initialised.
		if (slideDirection != null) {
			playView.setSlideDirection(slideDirection);
		}
		extraTagView = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.bc5);
		originNameView = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ekh);
		originNameView.setOnClickListener(this);
		seekbarView = (VideoDetailSeekbarView) findViewById(com.ixvavan.kuaiya.R.id.eoy);
		// Starts invisible; taps on videos of a minute or more show it.
		seekbarView.setVisibility(View.INVISIBLE);

		giftView = (GiftView) findViewById(com.ixvavan.kuaiya.R.id.eog);
		giftView.setEventCenter(new GiftEventCenter());
		giftView.setScene(234);
		giftView.setLiveType(21);
		giftView.setGiftSendListener(this);
		giftView.setGiftListener(this);
		topBar = (ViewGroup) findViewById(com.ixvavan.kuaiya.R.id.eo6);
		bottomBar = (ViewGroup) findViewById(com.ixvavan.kuaiya.R.id.eo4);
		findViewById(com.ixvavan.kuaiya.R.id.bac).setOnClickListener(this);
	}

	@Override
	protected void onWatchTimeReport(String recordId, String authorFeedId, String authorUid, String recorderFeedId) {
		super.onWatchTimeReport(recordId, authorFeedId, authorUid, recorderFeedId);
		final long now = System.currentTimeMillis();
		// Whole seconds by integer division, so 12500 ms is reported as "12". Without a recorded
		// start, zero is reported instead of the time since the epoch.
		long duration = now - watchStartTime;
		if (watchStartTime == 0L) {
			duration = 0L;
		}
		// Cleared so that a second report without a new onVideoStart reports zero.
		watchStartTime = 0L;
		EventAgentWrapper.recordVideoWatchTime(getHostContext(), recordId, String.valueOf(duration / 1000), authorFeedId, authorUid, UserUtilsLite.getUserId(), recorderFeedId);
	}

	@Override
	protected void onPageTrack(String feedId) {
		VideoUtil.requestFeedVideoInfo(feedId);
	}

	@Override
	public boolean isFullScreenMode() {
		// Fixed to false here, so the full-screen branches in back handling, configuration changes
		// and input dismissal are not taken unless a subclass overrides this.
		return false;
	}

}
