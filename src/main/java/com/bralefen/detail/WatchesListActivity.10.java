package com.bralefen.detail;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import com.engine.logfile.LogManagerLite;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.event.SwitchAccountEvent;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListLoadMore;
import com.bralefen.detail.WatchesListLoadMoreManager;
import com.bralefen.detail.WatchesListLoadMoreParams;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.guard.view.GuardTipsView;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.minisizewatch.MinisizeWatchManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.PlayView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Watch screen that pages vertically through live feeds. It also answers the many host callbacks
 * (rotation, link, PK, fans group, captions) for the room being shown. Most getters read fields
 * set in onPageSelectedIndex, so they reflect the page selected last.
 */
public class WatchesListActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ActivityRotateHelper.RotateListener, MountsManager.MountCallBack, NobleIdGlobalState.NobleIdStateListener, LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener, MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {

    private static final String TAG = "WatchesActivity";
    private ActivityRotateHelper rotateHelper;
    public String tag;
    private long enterTimeMs;
    private long leaveTime;
    private long lastWallTime;
    private long elapsedTimeSnapshot;
    private int currentPosition;
    private boolean audioLiveMode;
    private VerticalViewPager viewPager;
    private WatchesPagerManager watchesPagerManager;
    private WatchesListLoadMore watchesLoadMore;
    private int feedCount;
    private int currentPage;
    private LiveFeed liveFeed;
    private String liveRoomId;
    private IVideoRenderViewInterface renderView;
    private String sn;
    private LiveLoadingView loadingView;
    private PlayView playView;
    private String channel;
    private String background;
    private String usign;
    private Button actionButton;
    private long lastActionTime;
    private WatchTaskManager watchTaskManager;
    private AuchorBean anchorBean = new AuchorBean();
    private int defaultPage = 1;
    public String liveId;
    private int pendingAction;
    private String fromSource;
    private boolean backgroundMode = false;
    private WeakHandler handler = new WeakHandler(this);
    private boolean isLandscapeVideo = false;
    private boolean isPrivacy = false;
    private boolean hidden = false;
    private boolean isVisible = true;
    private long lastTouchTime = 0;
    private boolean fullscreen = false;
    private boolean backgroundPlay = false;
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private ModeDispatch modeDispatch = new ModeDispatch();
    private LinkWatchWrapper linkWatchWrapper = new LinkWatchWrapper(this);
    private boolean detached = false;
    int entryMode = 0;
    private AtomicBoolean isLoadingLock = new AtomicBoolean(false);
    private PopupWindow popupWindow = null;
    private GuardTipsView guardTipsView = null;
    private int guardTipsOffset = DisplayUtils.dpToPx(80.0f);
    public SecretLiveView secretLiveView;
    private int lastSelectedIndex = -1;
    private long lastClickTime = 0;
    private int scrollDirection = 0;
    private boolean isLayoutPending = false;
    private List<LiveFeed> feedList = new ArrayList<>();
    private LinkedList<LiveLoadingView> loadingViewQueue = new LinkedList<>();
    private SparseArray<LiveLoadingView> loadingViewArray = new SparseArray<>();
    private boolean pageActive;

    @Override
    public String getRoomId() {
        return liveRoomId;
    }

    private void setPlayViewEnabled(boolean enabled) {
        if (playView != null) {
            playView.setPlayEnabled(enabled);
        }
    }

    /**
     * Shows the guard tip next to the video. It does nothing while living mode, blocking, loading,
     * covering, freezing or a special feed applies, or when the video bounds are unknown.
     */
    private void showGuardTips(String content) {
        if (isLivingMode()
                || modeDispatch == null
                || modeDispatch.isBlocked()
                || playView == null
                || playView.isLoading()
                || playView.isCovered()
                || liveFeed == null
                || liveFeed.isSpecial()
                || playView.isFrozen()) {
            return;
        }

        int[] location = playView.getVideoBounds();
        if (location == null) {
            return;
        }

        if (guardTipsView == null) {
            guardTipsView = new GuardTipsView(this);
        }
        guardTipsView.setTipText(content);
        int width = guardTipsView.getTipWidth();
        int height = guardTipsView.getTipHeight();
        // The tip is centred on the x bound and placed one tip height below the y bound, less 4dp.
        // For example, a 200px-wide tip at x=500 starts at x=400.
        int x = location[0] - width / 2;
        int y = location[1] + height - DisplayUtils.dpToPx(4.0f);
        if (popupWindow == null) {
            // The popup is focusable and dismisses on outside touch. Its dismiss listener clears
            // both references, so the next call builds a fresh view and window.
            popupWindow = new PopupWindow(guardTipsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    guardTipsView = null;
                }
            });
        }

        // Calling while the tip is showing acts as a toggle and hides it. A newly shown tip closes
        // itself after 5 seconds.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(playView, Gravity.LEFT | Gravity.TOP, x, y);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }, 5000);
        }
    }

    private boolean isDynamicFrom(String from){
        if(from == null){
            return false;
        }
        return TextUtils.equals(from, Events.VideoFrom.NEARBY_DYNAMICS.name()) ||
                TextUtils.equals(from, "home_me")||
                TextUtils.equals(from, Events.VideoFrom.HOT_DYNAMIC.name());
    }

    @Override
    public boolean isPendingLoad() {
        return isLayoutPending;
    }

    @Override
    public void onLiveClosed() {
        FansGroupDialogFragment.dismissDialog(this);

        if (modeDispatch != null) {
            modeDispatch.onLiveClosed();
        }
    }

    @Override
    public void notifyServerRoomStart() {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int responseCode, String msg, JSONObject errorResponse) {
                LivingLog.e("dev_user", "notify server  fail：" + msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                LivingLog.e("dev_user", "notify server  success!!!");
            }
        };

        HttpRequest<JSONObject> httpRequest = new JsonRequest(1, HttpConstant.LASHOU.NOTIFY_SERVER, listener);
        httpRequest.addPostParameter("rid", liveRoomId);
        httpRequest.addPostParameter("uid", UserUtilsLite.getUserId());
        HttpClient.addRequest(httpRequest);
    }

    @Override
    public LianmaiPkManager getPkManager() {
        if (playView == null) {
            return null;
        }
        return playView.getPkManagerInstance();
    }

    @Override
    public String getSignature() {
        return usign;
    }

    @Override
    public boolean isLinkEnabled() {
        return this.audioLiveMode;
    }

    public LinkWatchManager getLinkWatchManager() {
        return linkWatchWrapper.getLinkManager();
    }

    @Override
    public boolean isPlayerReady() {
        return isLandscapeVideo;
    }

    @Override
    public String getSn() {
        return sn;
    }

    /**
     * Room switching is refused while a link is active, playback has started, the screen is
     * fullscreen, the exit recommendation is showing, or the link views are busy. Only the first
     * two show a toast.
     */
    @Override
    public boolean checkCanSwitchRoom() {
        LinkManager linkWatchManager = getLinkWatchManager();
        if (linkWatchManager != null && linkWatchManager.isLinking() == true) {
            ToastUtils.showRes(this, R.string.link_switch_forbidden);
            return false;
        }
        if (playView != null && playView.hasStarted()) {
            ToastUtils.showRes(this, R.string.play_switch_forbidden);
            return false;
        }
        if (fullscreen) {
            return false;
        }
        if (isExitRecommendShowing()) {
            return false;
        }
        return playView == null || getLinkViewsGroup() == null || !getLinkViewsGroup().isBusy();
    }

    @Override
    public boolean hasLinkPermission() {
        return isGameLive();
    }

    /**
     * After rotation, link playback is paused and its views are refreshed. A live state is then
     * marked inactive and unmuted, and the bottom actions and entry effect are hidden.
     */
    @Override
    public void onRotateFinished() {
        if (playView != null) {
            linkWatchWrapper.pause();
            LinkWatchManager linkWatchManager = getLinkWatchManager();
            if (linkWatchManager != null) {
                linkWatchManager.refreshView();
            }

            if (modeDispatch != null && modeDispatch.getCurrentHolder() != null) {
                BaseStateBean bean = modeDispatch.getCurrentHolder().getBean();
                if (bean instanceof LiveStateBean) {
                    LiveStateBean liveState = (LiveStateBean) bean;
                    liveState.setActive(false);
                    liveState.setMuted(false);

                    if (playView.bottomAction != null) {
                        playView.bottomAction.setActionVisible(false, liveState.getLiveType());
                    }
                    if (playView.tuhaoEnter != null) {
                        playView.tuhaoEnter.setVisible(false);
                    }
                    if (playView.giftView != null) {
                        playView.giftView.setCurrentState(liveState.getGiftMode());
                    }
                }
            }
        }
    }

    @Override
    public void onMountsStop() {
        if (renderView != null) {
            renderView.stopMounts();
        }
    }

    /**
     * UI teardown is posted to the main thread. The render and task shutdown run at once on the
     * calling thread, so they may finish before the UI updates.
     */
    private void finishLive(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLiveUi();
            }
        });

        if (renderView != null) {
            renderView.stopLive(errorCode);
        }

        if (watchTaskManager != null) {
            watchTaskManager.stopTask();
        }
    }

    /**
     * The auto-switch timer is only restarted for the same related room. Removing the old message
     * first keeps only one pending switch.
     */
    private void scheduleAutoSwitch(int delayMs) {
        if (isSameRelateId()) {
            lastActionTime = System.currentTimeMillis();
            handler.removeMessages(MSG_AUTO_SWITCH);
            handler.sendEmptyMessageDelayed(MSG_AUTO_SWITCH, delayMs);
        }
    }

    /**
     * Rejects images whose pixel count exceeds 512*512 = 262144, so a 1024x256 image passes while
     * 600x600 does not.
     */
    private boolean validateAvatarSize(String path) {
        final int MAX_WIDTH = 512;
        final int MAX_HEIGHT = 512;
        Point size = BitmapUtilsLite.getImageSize(path);
        if ((size.x * size.y) > (MAX_WIDTH * MAX_HEIGHT)) {
            ToastUtils.show(AppEnvLite.getContext(), "图片不得超过 " + MAX_WIDTH + " *" + MAX_HEIGHT + "尺寸，请重新选择～");
            return false;
        }
        return true;
    }

    /**
     * Load-more params for this source are taken once. They are removed from the shared manager,
     * so a second call with the same source gets none.
     */
    private WatchesListLoadMore createLoadMore(String from) {
        WatchesListLoadMoreManager manager = WatchesListLoadMoreManager.INSTANCE;
        WatchesListLoadMoreParams param = manager.getParams(from);
        manager.removeParams(from);
        return manager.create(param);
    }

    private boolean isExploreNearby(String from) {
        if (from == null) {
            return false;
        }
        return TextUtils.equals(from, Events.VideoFrom.EXPLORE_LOCAL_NEARBY.name()) ||
                TextUtils.equals(from, Events.VideoFrom.EXPLORE_LOCAL_NEARBY_NEW.name()) ||
                TextUtils.equals(from, Events.VideoFrom.EXPLORE_LOCAL_NEARBY_HOT.name());
    }

    /**
     * Falls back from the anchor's uid to the logged-in user's id, and finally to the string "0".
     */
    @Override
    public String getCurrentUid() {
        if (this.anchorBean != null && !TextUtils.isEmpty(anchorBean.getUid())) {
            return anchorBean.getUid();
        }

        if (UserUtilsLite.isLogin()) {
            return UserUtilsLite.getUserId();
        }

        return "0";
    }

    /**
     * Only clears lastClickTime when no index was ever selected (-1) and the new id is non-empty.
     */
    private void onRoomIdChanged(String newRoomId) {
        if (lastSelectedIndex == -1 && !TextUtils.isEmpty(newRoomId)) {
            lastClickTime = 0;
        }
    }

    @Override
    public void setRotateEnabled(boolean flag) {
        if (rotateHelper != null) {
            rotateHelper.setRotateEnabled(flag);
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a second watch
     * screen.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, WatchesListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(intent);
    }

    private static final int MSG_AUTO_SWITCH = 1010;

    private static final int MSG_SHOW_LOADING = 1031;

    /**
     * The requestCode parameter is compared with RESULT_OK, so only that value applies the
     * nickname.
     */
    private void onProomResult(int requestCode, Intent data) {
        if (requestCode == Activity.RESULT_OK && data != null) {
            LiveStateBean liveController = getLiveState();
            if (liveController == null) {
                return;
            }
            liveController.setProomNickname(data.getStringExtra("proom_nickname"));
        }
    }

    /**
     * Removes the current feed from the pager and moves to a neighbour, but only when more than
     * one feed remains and no refresh was asked for. Otherwise the current feed is replayed in
     * place.
     */
    private void onRoomChanged(boolean refresh) {
        // With a single feed, removing it would leave an empty pager, so that case falls through
        // to replaying the same room.
        if(feedCount > 1 && !refresh){
            int listSize = feedList.size();
            // The size check keeps a stale currentPosition from indexing past the list after
            // earlier removals.
            if(listSize > currentPosition) {
                feedList.remove(currentPosition);
            }
            feedCount = feedList.size();
            pagerAdapter.notifyDataSetChanged();

            // scrollDirection 1 steps back one slot so the page before the removed one is shown.
            // With 2 the item that slid into the same index is selected directly.
            if (scrollDirection == 1) {
                currentPosition--;
            } else if (scrollDirection == 2) {
                onPageSelectedIndex(currentPosition);
            }
            // The pager page is offset by one from the list index (currentPage = currentPosition +
            // 1). For example, list index 2 shows pager item 3.
            currentPage = currentPosition + 1;
            viewPager.setCurrentItem(currentPage, false);
        } else {
            applyPlayFeed(liveFeed.relateid, liveFeed, anchorBean, true);
        }
    }

    public void setMinisizeGiftCount(int val) {
        entryMode = val;
        MinisizeWatchManager.INSTANCE.getState().setEntryMode(val);
    }

    /**
     * Runs when a pager page becomes current. It resets orientation and player state, then copies
     * room fields (room id, background, anchor, sn, channel, signature) from the feed at that
     * index. Later getters and requests read those fields.
     */
    private void onPageSelectedIndex(int position) {
        if (rotateHelper != null) {
            rotateHelper.resetOrientation();
        }
        if (null != actionButton) {
            actionButton.setVisibility(View.VISIBLE);
        }

        // rotateHelper is used here without the null check made a few lines above, so this method
        // expects it to be set.
        if (!rotateHelper.isLandscape()) {
            handler.sendEmptyMessageDelayed(21001, 1000);
        }

        // The previous room's relation and player are released before the new feed's fields are
        // assigned. Otherwise the old player would keep running while the new room starts.
        clearFeedRelation();
        releaseVideoPlayer();

        if (playView != null) {
            playView.controller.setShown(true);
            playView.setCoverVisible(false);
        }

        // Each page position owns its own loading view, and the player is pointed at the one for
        // this page.
        loadingView = loadingViewArray.get(position);
        if (playView != null) {
            playView.setLoadingView(loadingView);
        }

        if (liveFeed != null && !TextUtils.isEmpty(fromSource)
                && fromSource.equals(Events.VideoFrom.EXPLORE_LOCAL_NEARBY.name())) {
            EventAgentWrapper.slideLivingroom(getActivity(), liveFeed.distance, liveFeed.relateid);
        }

        // An empty list or an index past its end keeps the previous feed and replays it instead of
        // switching.
        if (feedCount != 0 && position < feedList.size()) {
            currentPosition = position;
            liveFeed = feedList.get(position);
            // Statistics and prefetch failures are swallowed so they can never stop the page
            // switch that follows.
            try{
                if("TOPIC".equals(fromSource) && !TextUtils.isEmpty(tag) && tag.contains("super_tag_")
                        && liveFeed!=null && liveFeed.author!=null){
                    EventAgentWrapper.superTagLiveClick(getActivity(), tag, ((BaseFeed)liveFeed).relateid, liveFeed.author.getUid(), false);
                }
            }catch (Exception e){}
            try{
                preScheduleFeeds();
            }catch (Exception e){}

            EventAgentWrapper.onEvent(this, "slide_change_room");
            if (liveFeed != null) {
                liveRoomId = liveFeed.relateid;
                background = liveFeed.image;
                anchorBean = liveFeed.author;
                sn = liveFeed.getSn();

                Relay relay = liveFeed.relay;
                // Without a relay, channel and usign keep the previous room's values.
                if (relay != null) {
                    channel = relay.channel;
                    usign = relay.getUsign();
                }

                // Sliding is turned off for rooms the preferences mark as slide-disabled. Nothing
                // in this method turns it back on.
                if(anchorBean != null && PreferenceManager.isSlideDisabled(anchorBean.uid, liveRoomId)){
                    if(viewPager != null){
                        viewPager.setSlideEnabled(false);
                    }
                }

                showLoadingDelayed(800, 0);
                LivingLog.d(TAG, "onPageSelected");
                LogManagerLite.getInstance().log(TAG, "onPageSelected " + anchorBean);
            }

            // A pending 3001 message belongs to the previous page, so it is dropped before the new
            // background loads.
            handler.removeMessages(3001);
            loadBackgroundImage();
        } else {
            applyPlayFeed(liveFeed.relateid, liveFeed, anchorBean, true);
        }
    }

    /**
     * Requests the next batch once the page is within three of the end. For example, with 10 feeds
     * this happens at page 7 or later.
     */
    private void tryLoadMore(int page) {
        LivingLog.d(TAG, "tryLoadMore,position:" + page + ",count:" + feedCount + ",loadMore:" + watchesLoadMore);
        if (watchesLoadMore != null && watchesLoadMore.hasMore() && page >= feedCount - 3) {
            watchesLoadMore.loadMore(result -> {
                result.fold(failure -> {
                            LivingLog.d(TAG, "tryLoadMore failed class:" + watchesLoadMore + ",failure:" + failure);
                            return null;
                        },
                        success -> {
                            // A batch that arrives after the activity began finishing is
                            // discarded, so the list is not changed on a closing screen.
                            if (!isFinishing()) {
                                addLoadedFeeds(success);
                            }
                            return null;
                        });
                return null;
            });
        }
    }

    @Override
    public boolean isMultiPkRunning() {
        return playView != null && playView.multiPk != null && playView.multiPk.isRunning() == true;
    }

    public void setSwitching(boolean value) {
        detached = value;
    }

    /**
     * The background must stay within 750*1624 = 1218000 pixels and 1024000 bytes. The file size
     * is checked only after the pixel test passes.
     */
    private boolean checkBackgroundSize(String filePath){
        final int MAX_WIDTH = 750;
        final int MAX_HEIGHT = 1624;
        Point size = BitmapUtilsLite.getImageSize(filePath);
        if ((size.x * size.y) > (MAX_WIDTH * MAX_HEIGHT)) {
            ToastUtils.show(AppEnvLite.getContext(), "背景尺寸不得超过" + MAX_WIDTH + "*" + MAX_HEIGHT);
            return false;
        } else {
            if(new File(filePath).length() > 1024000){
                ToastUtils.show(AppEnvLite.getContext(), "背景大小不得超过" + 1000 + "KB");
                return false;
            }
        }

        return true;
    }

    /**
     * backMode true restarts both clocks. The elapsed-realtime and wall-clock snapshots are then
     * copied either way, so a non-back start reuses the last recorded start times.
     */
    @Override
    public void onRenderStart(boolean backMode) {
        if (backMode) {
            enterTimeMs = SystemClock.elapsedRealtime();
            lastWallTime = System.currentTimeMillis();
        }

        elapsedTimeSnapshot = enterTimeMs;
        leaveTime = lastWallTime;

        // The timing snapshots above are kept even when there is no render view. Only listener and
        // link binding are skipped.
        if (renderView == null) {
            return;
        }

        renderView.setRenderListener(videoRenderListener);

        linkWatchWrapper.bind(getCurrentUid(), sn);
    }

    @Override
    public void setPagerScrollable(boolean enabled) {
        if (viewPager != null) {
            viewPager.setScrollable(enabled);
        }
    }

    @Override
    public boolean isPlaying() {
        return isLandscapeVideo;
    }

    public boolean isLivingMode() {
        if (modeDispatch == null || modeDispatch.getCurrentHolder() == null) {
            return false;
        }
        BaseStateBean bean = modeDispatch.getCurrentHolder().getBean();
        if (bean instanceof LiveStateBean) {
            LiveStateBean liveState = (LiveStateBean) bean;
            return liveState.isLiving();
        }
        return false;
    }

    private void updateLayout(boolean isLandscape, int orientation) {
        if (playView != null) {
            playView.updateSize(isLandscape, orientation,
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            playView.refreshLayout();
        }
    }

    /**
     * Shows the loading text and schedules two messages. MSG_SHOW_LOADING fires after
     * processMsgDelay, and MSG_AUTO_SWITCH fires after delay. Both are removed first, so repeated
     * calls restart the timers and never stack them.
     */
    public void showLoadingDelayed(int delay, int processMsgDelay) {
        if (isSameRelateId()) {
            resetLoadingState();
            fullscreen = false;
            lastActionTime = System.currentTimeMillis();

            if (loadingView != null) {
                // A processMsgDelay of exactly 300 selects the timeout-style message. Any other
                // value shows the plain loading text.
                if (processMsgDelay == 300) {
                    loadingView.showTimeoutMessage(StringUtils.getString(R.string.live_loading));
                } else {
                    loadingView.showMessage(StringUtils.getString(R.string.live_loading));
                }
            }

            handler.removeMessages(MSG_SHOW_LOADING);
            handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, processMsgDelay);

            handler.removeMessages(MSG_AUTO_SWITCH);
            handler.sendEmptyMessageDelayed(MSG_AUTO_SWITCH, delay);
        }
    }

    @Override
    public void pausePlayback() {
        if(playView==null){
            return;
        }
        playView.pause();
    }

    /**
     * Delivered on a background thread. Account switch type 1 resets link and proom state, and
     * nothing happens once finishing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(SwitchAccountEvent event) {
        if (isFinishing()) {
            return;
        }

        if (event.type == 1) {
            if (linkWatchWrapper != null) {
                linkWatchWrapper.reset();
            }
            proomLink.clear();
        }
    }

    /**
     * Falls back to the device orientation when no rotate helper exists.
     */
    @Override
    public boolean isFullScreen() {
        return rotateHelper != null ? rotateHelper.isLandscape() : Utils.isLandscape(this);
    }

}
