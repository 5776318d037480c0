package com.bralefen.detail;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.remind.RemindDialogFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.snackbar.ActivityUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.MainActivity;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.linkutils.LinkPkManager;
import com.qihoo.videocloud.QHVCPreSchedule;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live page: start watching and stop watching
 */
public class WatchesListActivity
        extends BaseFragmentActivity
        implements WeakHandler.IHandler,
        ActivityRotateHelper.RotateListener,
        MountsManager.MountCallBack,
        NobleIdGlobalState.NobleIdStateListener,
        LiveLayoutManager.LayoutChangeListener,
        LinkWatchWrapperListener,
        PersonalFansGroupFragment.EnvAware,
        CaptionFragment.OnFragmentInteractionListener,
        MultiSyncListener,
        GiftExtraTitleManager.GiftExtraTitleListener,
        LianmaiPkManagerProvider,
        IWarningListener, FansGroupTargetFragment.TaskGiftDialog {

    /**
     * 观看渲染View
     */
    private IVideoRenderViewInterface renderView;
    public volatile boolean isDestroyed = false;
    private String liveRoomId;
    private String usign;
    private String channel;
    private AuchorBean anchorBean = new AuchorBean();
    private boolean backgroundMode = false;
    private AtomicBoolean hasStarted = new AtomicBoolean(false);

    private SeiManager seiManager;
    private long enterTimeMs;
    private boolean isPlayerReady = false;
    private SeiBean seiBean;
    private boolean isSecretChecked;
    private boolean hasReportedWatchTime = false;
    private WeakHandler handler = new WeakHandler(this);

    private boolean isLandscapeVideo = false;

    private boolean hidden = false;
    private boolean fullscreen = false;
    private ModeDispatch modeDispatch = new ModeDispatch();

    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private DataSupport dataSupport = new DataSupport();
    private ChatPushSupport chatPushSupport = new ChatPushSupport(this);

    private LinkedList<LiveLoadingView> loadingViewQueue = new LinkedList<>();
    private SparseArray<LiveLoadingView> loadingViewArray = new SparseArray<>();
    private long lastWallTime;
    private String backupSn;
    private LiveFeed liveFeed;
    private LiveFeed defaultFeed = new LiveFeed();
    private boolean detached = false;
    private String fromSource;
    public String tag;

    private LiveBackgroundManager backgroundManager = new LiveBackgroundManager();
    private boolean isBackgroundShown = false;
    private Ogre3DController ogreController = new Ogre3DController();
    public int tagPosition;

    public String exitFrom;
    public String enterType;
    public String enterFrom;
    public String referrer;
    private WatchTaskManager watchTaskManager;
    private boolean isPaused;
    private int watchMode;
    int entryMode = 0;
    private int currentPosition;
    private ActivityRotateHelper rotateHelper;
    private AtomicBoolean isLoadingLock = new AtomicBoolean(false);
    private PopupWindow popupWindow = null;
    private int currentStatus = 0;
    private int bottomOffset;
    private VerticalViewPager viewPager;

    private int feedCount;
    private RelativeLayout rootLayout;
    private EditInputView inputView;
    private WatchesPagerManager watchesPagerManager;
    private AtomicBoolean atomicFlag = new AtomicBoolean(false);
    private int retryCount = 0;
    private long lastClickTime = 0L;
    private boolean dataLoaded = false;
    private Button actionButton;
    public String pendingTag;
    private LiveLoadingView loadingView;
    public SecretLiveView secretLiveView;
    private boolean isLayoutPending = false;

    private AtomicBoolean isPreScheduling = new AtomicBoolean(false);
    private List<LiveFeed> feedList = new ArrayList<>();
    private PlayView playView;
    public static boolean isActivityCreated;


    /**
     * Reports how long the room was watched, at most once per room. isPlayerReady doubles as the
     * "already recorded" flag: it is set to true after the report, and resetPlayback clears it
     * again.
     */
    private void recordWatchTime() {
        // 记录统计
        long duration;
        LivingLog.d("living_watch_time_event", "watchTimeRecorded: " + isPlayerReady + " mVideoStartTime:" + enterTimeMs + ", currPosition:" + currentPosition);
        // Public rooms report through reportWatchTime and never set isPlayerReady here.
        if (liveFeed != null && liveFeed.isPRoom) {
            reportWatchTime();
        } else if (!isPlayerReady && enterTimeMs > 0) {
            long livingTime = SystemClock.elapsedRealtime();
            // Whole seconds on the monotonic clock, so wall-clock changes don't skew it. Example:
            // 95,400 ms elapsed gives 95.
            duration = (livingTime - enterTimeMs) / 1000;
            String uid = "";
            if (liveFeed != null && liveFeed.author != null && liveFeed.author.getUid() != null) {
                uid = liveFeed.author.getUid();
            }
            String traceId = liveFeed != null ? liveFeed.tjdot : "";
            String tagData = ExploreTagManager.getInstance().getTagInfo(tag);
            // 直播间观看时长统计
            EventAgentWrapper.onLivingWatchTimeEvent(BaseApplication.getContext(), fromSource,
                    lastWallTime / 1000, duration, liveRoomId, tag, tagPosition,
                    uid, currentPosition, tagData, traceId);
            // 标记已经记录了时长。
            isPlayerReady = true;
        }
    }

    /**
     * Drops every per-room sync topic for the current room, then refreshes once so the
     * unsubscribes take effect together.
     */
    private void unsubscribeMultiSyncTopics() {
        MultiSyncPull.Companion.getInstance().unsubscribe("link_pk", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("link_pk_topic", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("link", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("link_mic", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("h5_wan", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("room_notice", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("activity_icon", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("activity_icon_new", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("stream", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("lottery_v2", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("room_h5", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().unsubscribe("imageOccupy", liveRoomId, 0L);
        MultiSyncPull.Companion.getInstance().refresh();
    }

    private void clearLinkState() {
        linkWatchWrapper.clear();
    }

    /**
     * Clears the destroyed flag and the backup stream id, then passes the same flag on to the link
     * wrapper so both agree.
     */
    private void resetLinkState() {
        isDestroyed = false;
        backupSn = "";
        updateLayout(false, 0);
        if (linkWatchWrapper != null) {
            linkWatchWrapper.setDestroyed(isDestroyed);
        }
    }

    /**
     * Called on rotation. In landscape it locks paging and moves the loading views into their
     * rotated state, then dismisses the caption dialog and resets playback in fullscreen mode.
     */
    public void prepareForRotation() {
        if (rotateHelper != null && rotateHelper.isLandscape()) {
            // playView is dereferenced without a null check, so this assumes the view already
            // exists whenever the activity is in landscape.
            playView.setLandscape(true);
            playView.setLayoutVisible(false);
            if (viewPager != null) {
                viewPager.setCanScroll(false);
            }
            for (int i = 0; i < loadingViewArray.size(); ++i) {
                LiveLoadingView loadingView = loadingViewArray.valueAt(i);
                if (loadingView != null) {
                    loadingView.onRotate();
                }
            }
        }
        DialogFragment captionFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("CaptionFragment");
        if (captionFragment != null) {
            // Dismissing allowing state loss avoids an exception when the rotation happens after
            // the state has been saved.
            captionFragment.dismissAllowingStateLoss();
        }
        if (linkWatchWrapper != null) {
            linkWatchWrapper.onRotate();
        }
        if (viewPager != null) {
            viewPager.setLocked(true);
        }
        if (actionButton != null) {
            actionButton.setVisibility(View.INVISIBLE);
        }
        if (loadingView != null) {
            loadingView.hide();
        }

        fullscreen = true;
        resetPlayback();
    }

    public LinkViewsGroup getLinkViewsGroup() {
        return playView.getLinkViewsGroup();
    }

    public int getSlideIndex() {
        return entryMode;
    }

    /**
     * Mirrors the duration rule in recordWatchTime and returns 0 once the time has been recorded
     * or when no start time was set.
     */
    public long getWatchDurationSeconds() {
        if (!isPlayerReady && enterTimeMs > 0) {
            return (SystemClock.elapsedRealtime() - enterTimeMs) / 1000;
        }
        return 0;
    }

    public boolean isActivityFinishing() {
        if (getActivity() == null)
            return false;
        return getActivity().isFinishing();
    }

    public boolean isCaptionShowing() {
        return getSupportFragmentManager().findFragmentByTag("CaptionFragment") != null;
    }

    public boolean isGameLive() {
        if (this.liveFeed == null) {
            return false;
        }
        return this.liveFeed.isGame();
    }

    public boolean isPRoomLive() {
        if (this.liveFeed == null) {
            return false;
        }
        return this.liveFeed.isPRoom;
    }

    /**
     * Warms the player's scheduling for the feeds around currentPosition, a window of six forward
     * and five backward that wraps around both ends of feedList. It returns early when there are
     * no feeds.
     */
    void preScheduleFeeds() {
        // feedCount is trusted as the list size; if it is larger than feedList.size(), the get
        // calls below would throw.
        if (feedCount == 0 || feedList == null) {
            return;
        }
        // Re-entry guard. The flag is only cleared at the end of this method, so an exception
        // thrown inside the loops would leave pre-scheduling disabled.
        if (isPreScheduling.get()) {
            return;
        }
        isPreScheduling.set(true);
        String uid = UserUtilsLite.isLogin() ? UserUtilsLite.getUserId() : "0";
        // An empty channel falls back to the default scheduling channel.
        String scheduleChannel = !TextUtils.isEmpty(channel) ? channel : "live_bralefen_v2";
        HttpUtilsLite.isNetworkConnected(BaseApplication.getContext());
        int position = currentPosition;
        int end = position + 6;
        int idx;

        // Pre-schedules up to six feeds forward from the current position, stopping at the end of
        // the list; idx is kept so the wrap-around loop knows how many slots are still owed.
        for (idx = position; idx < end && idx < feedCount; ++idx) {
            LiveFeed feed = feedList.get(idx);
            if (feed != null && feed.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feed.getSn(), scheduleChannel, uid,
                        feed.relay.getUsign());
            }
        }
        // wrap around to the start of the list for the remainder
        for (int wrapIdx = 0; wrapIdx < end - idx && wrapIdx < feedCount; ++wrapIdx) {
            LiveFeed feedx = feedList.get(wrapIdx);
            if (feedx != null && feedx.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feedx.getSn(), scheduleChannel, uid,
                        feedx.relay.getUsign());
            }
        }
        int back;
        // Walks backward over up to five earlier feeds, stopping at index 0; back is kept for the
        // tail pass that follows.
        for (back = position - 1; back > position - 6 && back >= 0; --back) {
            LiveFeed feedx = feedList.get(back);
            if (feedx != null && feedx.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feedx.getSn(), scheduleChannel, uid,
                        feedx.relay.getUsign());
            }
        }

        // Covers the slots still owed after the backward pass stopped at index 0. Example with
        // position 2 and 12 feeds: back ends at -1, so the bound is 11 + 2 + 1 - 6 = 8 and indices
        // 11, 10 and 9 are scheduled.
        for (int tailIdx = feedCount - 1; tailIdx > feedCount - 1 + position - back - 6 && tailIdx >= 0; --tailIdx) {
            LiveFeed feedx = feedList.get(tailIdx);
            if (feedx != null && feedx.relay != null) {
                QHVCPreSchedule.schedulePreDoscheduling(0, feedx.getSn(), scheduleChannel, uid,
                        feedx.relay.getUsign());
            }
        }

        isPreScheduling.set(false);
    }

    @Override
    public boolean isPublicRoom() {
        return this.isPRoomLive();
    }

    void attachMultiPkGroup() {
        if (this.playView != null) {
            MultiPkGroup multiPkGroup = this.playView.multiPkGroup;
            if (multiPkGroup != null) {
                multiPkGroup.setRenderView(renderView);
            }
        }
    }

    public void refreshLinkWatch() {
        linkWatchWrapper.refresh();
    }

    void setupLinkPkManager() {
        linkWatchWrapper.initLinkPk();
        LinkPkManager lp = linkWatchWrapper.getLinkPkManager();
        if (this.playView != null) {
            playView.setLinkPkManager(lp);
        }
    }

    /**
     * Tears down everything tied to the current room so another room can be entered. Watch time
     * has to be recorded first, because the fields it reads (liveRoomId, liveFeed,
     * currentPosition) are cleared or reset further down.
     */
    public void resetPlayback() {
        recordWatchTime();
        // Reset the per-room flags so the next room records its own watch time.
        retryCount = 0;
        isPlayerReady = false;
        hasReportedWatchTime = false;
        // hasStarted is set here and not cleared.
        hasStarted.set(true);
        backgroundMode = false;
        if (dataSupport != null) {
            dataSupport.reset();
        }
        if (chatPushSupport != null) {
            chatPushSupport.stop();
            chatPushSupport.clear();
        }
        MultiSyncPull.Companion.getInstance().clear();
        if (ogreController != null) {
            ogreController.reset();
        }
        finishLive(0);
        // Cleared after finishLive(0), so that call still sees the old room id.
        liveRoomId = "";
        usign = "";
        channel = "";
        isBackgroundShown = false;
        ActivityUtils.roomId = "";
        ActivityUtils.roomTag = "";

        if (linkWatchWrapper != null) {
            linkWatchWrapper.reset();
        }

        if (playView != null && playView.multiPkGroup != null) {
            playView.multiPkGroup.reset();
        }
        // The flag is cleared before updateState so the chat push support receives false.
        atomicFlag.set(false);
        if (chatPushSupport != null) {
            chatPushSupport.updateState(atomicFlag.get());
        }
        if (renderView != null) {
            renderView.stopMounts();
        }
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        onRoomIdChanged("");
        // The loading view stays hidden in fullscreen; prepareForRotation sets fullscreen before
        // calling this method.
        if (loadingView != null && !fullscreen) {
            loadingView.show();
        }
        if (playView != null) {
            clearLinkState();
            // liveRoomId was already cleared above, so stopRoom receives an empty id.
            playView.stopRoom(liveRoomId);
        }

        if (watchTaskManager != null) {
            watchTaskManager.stop();
        }
        FansGroupDialogFragment.dismissAll(this);
        RemindDialogFragment.dismissAll(getSupportFragmentManager());
        if (seiManager != null) {
            seiManager.reset();
        }
        if (modeDispatch != null) {
            modeDispatch.setActive(false);
        }
        if (inputView != null) {
            inputView.reset();
        }
        isLandscapeVideo = false;
        // The exit event is sent only once per pendingTag, because the tag is cleared right after
        // it is reported.
        if (tagPosition > 0 && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(pendingTag)) {
            long ts = System.currentTimeMillis();
            String r = String.valueOf(ts);
            EventAgentWrapper.onLiveFromExitEvent(this, r, enterType, referrer, exitFrom, String.valueOf(tagPosition), tag, "android", pendingTag);
            pendingTag = "";
        }

        WatchEventHelper.getInstance().reset();
        LivingLog.d("WatchesActivity", "stopFragment...");
        LogManagerLite.getInstance().log("WatchesActivity", "stopFragment");

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        seiBean = null;
        isSecretChecked = false;
        isLoadingLock.set(false);
    }

    @Override
    public boolean isIndoorGameLive() {
        if (this.liveFeed == null) {
            return false;
        }
        // Indoor means a game room that is not marked outdoors.
        return this.liveFeed.isGame() && !this.liveFeed.isOutdoors();
    }

    /**
     * Removes the view from the root layout and drops the reference, so a second call does
     * nothing.
     */
    public void removeSecretLiveView() {
        if (secretLiveView != null && rootLayout != null) {
            rootLayout.removeView(secretLiveView);
            secretLiveView = null;
        }
    }

    /**
     * Resets playback and releases the player, then unlocks paging again; prepareForRotation is
     * what locked it.
     */
    public void releaseVideoPlayer() {
        resetPlayback();
        if (playView != null) {
            playView.release();
        }

        if (viewPager != null) {
            viewPager.setLocked(false);
        }
    }

    @Override
    public boolean isLandscape() {
        if (rotateHelper != null) {
            return rotateHelper.isLandscape();
        }
        return false;
    }

    /**
     * Returns to the main screen and posts the info for the small floating watch window. liveFeed
     * must not be null here.
     */
    public void minimizeWatchWindow() {
        MainActivity.launchMainActivity(this);

        String user = liveFeed.publicroominfo == null ? "" : liveFeed.publicroominfo.prname;
        boolean pRoom = liveFeed.isPRoom;
        if (pRoom) {
            // A public room with no name shows the generic label instead.
            if (TextUtils.isEmpty(user)) {
                user = "公共房";
            }
        } else {
            user = anchorBean.getVerifiedName();
        }
        MinisizeWatchInfo info = new MinisizeWatchInfo(anchorBean.getAvatarM(), user, liveFeed.title, 1);
        EventBusManager.getInstance().getDefaultBus().post(info);
        PreferenceManager.setMinisizeLiveId("");
        setMinisizeGiftCount(1);
    }

    @Override
    public void releaseFaceu() {
        if (faceuController != null) {
            faceuController.release();
        }
    }

    @Override
    public void refreshLiveState() {
        if (playView == null) {
            return;
        }

        // Marks the live state so it will refresh, but only when the current mode carries a
        // LiveStateBean.
        if (modeDispatch != null && modeDispatch.getCurrentMode() != null) {
            BaseStateBean bean = modeDispatch.getCurrentMode().getStateBean();
            if (bean instanceof LiveStateBean) {
                ((LiveStateBean) bean).setNeedRefresh(true);
            }
        }
        playView.updateLiveState();
    }

    @Override
    public void requestExit() {
        exitToMain();
    }

    /**
     * Order matters. Flags for the global room state are cleared first, then the main screen is
     * relaunched if needed, and only after super.finish() are the player and views released and
     * destroyed.
     */
    @Override
    public void finish() {
        isActivityCreated = false;
        AppEnvLite.setInLiveRoom(false);
        VirtualLiveManager.setCurrentRoomId("");

        // When detached, the main screen opens on the first tab; when currentStatus is 1 it opens
        // with no arguments; otherwise nothing is launched.
        if (detached) {
            Bundle params = new Bundle();
            params.putString("tab_index", String.valueOf(0));
            MainActivity.startWithBundle(getActivity(), params);
        } else if (currentStatus == 1) {
            MainActivity.startWithBundle(getActivity(), null);
        }

        super.finish();
        releaseVideoPlayer();

        if (playView != null) {
            playView.destroy();
        }

        if (secretLiveView != null) {
            secretLiveView.destroy();
        }

        if (chatPushSupport != null) {
            chatPushSupport.destroy();
        }

        // Drop the SEI dispatcher before releasing the manager so no callback reaches this
        // finished activity.
        if (this.seiManager != null) {
            this.seiManager.setDispatchSei((SeiManager.DispatchSei) null);
            this.seiManager = null;
        }
        MultiSyncPull.Companion.getInstance().clear();
        LashouSubscriptManager.getInstance().clear();
        QRCodeUtil.getInstance().release();
    }

    @Override
    public AuchorBean getAuchorBean() {
        return anchorBean;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void refreshPlayView() {
        if (playView == null) {
            return;
        }
        playView.refresh();
    }
}
