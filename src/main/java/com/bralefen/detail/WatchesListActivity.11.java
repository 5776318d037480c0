package com.bralefen.detail;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.VipBean;
import com.bralefen.bean.event.GiftViewEventBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.ProomCollectEventBusBean;
import com.bralefen.fansgroup.PersonalFansGroupFragment;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.home.channels.hot.HotFeedUseCaseKt;
import com.bralefen.knightgroup.bean.event.CloseCurrentActivityBean;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.link.LinkManager;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.quit.caption.CaptionFragment;
import com.bralefen.live.sei.SeiBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.VipManager;
import com.bralefen.manager.WatchTaskManager;
import com.bralefen.mytaskredpoint.MyTaskRedPointManager;
import com.bralefen.mytaskredpoint.RedPointEventBus;
import com.bralefen.mytaskredpoint.RedPointTipShowEventBusBean;
import com.bralefen.network.NetWorkBean;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.proom.link.ProomLinkCompat;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.secretlive.SecretLiveView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.WatchAuthorInfoCache;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WatchesListActivity extends BaseFragmentActivity implements
        WeakHandler.IHandler,
        ActivityRotateHelper.RotateListener,
        MountsManager.MountCallBack,
        NobleIdGlobalState.NobleIdStateListener,
        LiveLayoutManager.LayoutChangeListener, LinkWatchWrapperListener, PersonalFansGroupFragment.EnvAware, CaptionFragment.OnFragmentInteractionListener,
        MultiSyncListener, GiftExtraTitleManager.GiftExtraTitleListener, LianmaiPkManagerProvider, IWarningListener, FansGroupTargetFragment.TaskGiftDialog {
    private ActivityRotateHelper rotateHelper;
    private VipBean currentVip;
    private boolean isPaused;
    private String linkId;
    private int bottomOffset;
    private String backgroundUrl;
    private String avatarUrl;
    private String shareTitle;
    private PlayView playView;
    private int currentPosition;
    private boolean audioLiveMode;
    private VerticalViewPager viewPager;
    private SeiBean seiBean;
    private int feedCount;
    private LiveFeed liveFeed;
    private String liveRoomId;
    private String sn;
    private LiveLoadingView loadingView;
    private String channel;
    private String usign;
    public SecretLiveView secretLiveView;
    private String fromSource;
    private WatchTaskManager watchTaskManager;
    private AuchorBean anchorBean = new AuchorBean();
    private AtomicBoolean hasStarted = new AtomicBoolean(false);
    private WeakHandler handler = new WeakHandler(this);
    private boolean isLandscapeVideo = false;
    private boolean isPrivacy = false;
    private boolean isPrivacy25d = false;
    private boolean isBackgroundPlay = false;
    private ProomLinkCompat proomLink = new ProomLinkCompat();
    private ModeDispatch modeDispatch = new ModeDispatch();
    private DataSupport dataSupport = new DataSupport();
    private ChatPushSupport chatPushSupport = new ChatPushSupport(this);
    private MaixuManager maixuManager = new MaixuManager();
    private LiveFeed relateFeed = new LiveFeed();
    private MyTaskRedPointManager redPointManager = null;
    private long lastClickTime = 0L;
    private boolean isPaoMaDeng = false;
    private List<LiveFeed> feedList = new ArrayList<>();
    private LinkedList<LiveLoadingView> loadingViewQueue = new LinkedList<>();
    private boolean autoSwitch;
    private boolean autoSwitchReady;

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Nothing is done, not even hiding the input, while there is no play view or PK group.
        if (playView == null || playView.pkViewsGroup == null) {
            return;
        }
        if (visible) {
            playView.pkViewsGroup.resumeStreaming(this);
        }
        // The refresh is posted so it runs after the resume above; the null checks are repeated
        // because the play view can be gone by the time it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playView != null && playView.pkViewsGroup != null) {
                    playView.pkViewsGroup.refreshState();
                }
            }
        });
        if (visible && playView.editInputView != null && playView.editInputView.isInputShowing()) {
            playView.editInputView.hideInput();
        }
    }

    /**
     * Switches to the related public room when the current link id is no longer in the layout.
     *
     * @param bean
     * @return true if the switch to the public room was started
     */
    private boolean switchToPublicRoom(final LiveMicLayoutBean bean) {
        // Returns false when there is no related id or when the current link id is still in the
        // layout; in both cases nothing is changed.
        if (relateFeed != null && !TextUtils.isEmpty(relateFeed.relateid)) {
            if (bean.isLinkidExist(linkId)) {
                return false;
            } else {

                // The switch runs later on the UI thread, so true means the switch was queued, not
                // finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The current player is released before liveFeed is rewritten to the
                        // related room.
                        releaseVideoPlayer();
                        liveFeed.relateid = relateFeed.relateid;
                        liveFeed.author = relateFeed.author;
                        liveFeed.setSn(relateFeed.getSn());
                        liveFeed.relay = relateFeed.relay;
                        // The related room's watch count starts at zero, and fromWhere marks the
                        // feed as coming from the public room.
                        liveFeed.watches = 0L;
                        liveFeed.fromWhere = "publicroom";
                        liveRoomId = liveFeed.relateid;
                        sn = liveFeed.getSn();
                        if (liveFeed.relay != null) {
                            usign = liveFeed.relay.getUsign();
                            channel = liveFeed.relay.channel;
                        }
                        liveFeed.isPRoom = false;
                        liveFeed.publicroominfo = null;
                        // The related id and author are cleared so a later layout change cannot
                        // switch to the same public room again.
                        relateFeed.relateid = "";
                        relateFeed.author = null;
                        // An empty link id is never reported as present in a later layout, unlike
                        // the old id.
                        linkId = "";
                        showLoadingDelayed(0, 0);
                    }
                });


                return true;
            }
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseCurrentActivityBean bean) {
        DialogDisturbWatcher.getInstance().setDisturbState(14, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftViewEventBean bean) {
        // playView is used without a null check, so this handler needs the play view to exist;
        // onLiveClosed runs whether or not the gift view exists.
        if (playView.giftView != null) {
            playView.giftView.updateState(false);
            playView.giftView.showByType(bean.type);
        }
        onLiveClosed();
    }

    @Override
    public void onLoadingStateChanged(boolean ready) {
        autoSwitchReady = ready;
        updatePlayViewInfo();
    }

    /**
     * Returns "" when the intent, the "pics" bundle or the "pics_array" extra is missing, or when
     * the list is empty; otherwise returns its first element cast to String.
     */
    private String getFirstPicPath(Intent intent) {
        if (intent == null) {
            return "";
        }
        Bundle bundleExtra = intent.getBundleExtra("pics");
        if (bundleExtra == null) {
            return "";
        }
        Serializable serializable = bundleExtra.getSerializable("pics_array");
        if (serializable == null) {
            return "";
        }
        // The extra is assumed to be an ArrayList of Strings; any other type throws
        // ClassCastException here or at the cast below.
        ArrayList list = (ArrayList) serializable;
        if (list.size() <= 0) {
            return "";
        }
        return (String) list.get(0);
    }

    /**
     * Passes the collect id of a collected room to the current mode.
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProomCollectEventBusBean bean) {
        if (bean == null) {
            return;
        }
        if (modeDispatch.getCurrentMode() == null) {
            return;
        }
        modeDispatch.getCurrentMode().setCollectId(bean.collectId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedPointEventBus bus) {
        if (bus != null && UserUtilsLite.isLogin()) {
             LogManager.getInstance().writeLog("repoint", "WatchesListActivity--收到RedPointEventBus事件---type=" + bus.type + "---event=" + bus.event);
            if (redPointManager != null) {
                redPointManager.refresh(bus.type);
            }
        }
    }

    private void applyPickedBackground(int status, Intent intent) {
        if (status != RESULT_OK || intent == null) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        String imagePath = getFirstPicPath(intent);
        // The background image path is checked with validateAvatarSize, while the avatar path
        // below is checked with checkBackgroundSize.
        if (!validateAvatarSize(imagePath)) {
            return;
        }
        bean.setBackgroundPath(imagePath);
    }

    private void refreshRoomData(boolean isChange) {
        WorldRedPackageManager.getInstance().clear();
        if (liveFeed != null && playView != null) {
            // The world entry is shown only for these three source values.
            if (TextUtils.equals("worldGift", fromSource) || TextUtils.equals("notice", fromSource) || TextUtils.equals("worldRedPacket", fromSource)) {
                playView.showWorldEntry();
            }
            playView.setPosition(currentPosition);
            if (liveFeed.author != null) {
                anchorBean = liveFeed.author;
                onRoomIdChanged(anchorBean.getUid());
            }

            setupLinkPkManager();
            attachMultiPkGroup();
            if (modeDispatch != null) {
                String tjdot = liveFeed.tjdot;
                modeDispatch.selectMode(liveFeed.isGame());
                if (modeDispatch.getCurrentMode() != null) {
                    modeDispatch.getCurrentMode().init(liveFeed, isLandscapeVideo);
                    modeDispatch.getCurrentMode().setPlayView(playView);
                    modeDispatch.getCurrentMode().setLiveFeed(liveFeed);
                    modeDispatch.getCurrentMode().setFromSource(fromSource);
                    if (chatPushSupport != null) {
                        chatPushSupport.setMaixuManager(maixuManager);
                        chatPushSupport.setPushHandler(modeDispatch.getPushHandler());
                        chatPushSupport.setJoinParams(getJoinParams());
                        chatPushSupport.setModePushListener(modeDispatch.getCurrentMode().getPushListener());
                        chatPushSupport.start();
                        // Push support is started for every mode, but the room is joined only for
                        // a non-private room and only when isChange is true.
                        if (!isPrivacy) {
                            if (isChange) {
                                chatPushSupport.joinRoom();
                            }
                        }
                    }
                    if (anchorBean != null) {
                        MultiPkGroup multiPkGroup = playView.multiPkGroup;
                        if (multiPkGroup != null) {
                            multiPkGroup.bind(anchorBean.getUid(), liveFeed.relateid, liveFeed.relateid);
                        }
                    }
                    // Landscape orientation turns on landscape and frame rate; a landscape video
                    // also turns frame rate on, while background play of a non-landscape video
                    // turns it off.
                    if (rotateHelper != null && rotateHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        playView.setLandscape(true);
                        if (modeDispatch != null) {
                            modeDispatch.setLandscape(true);
                            modeDispatch.setFrameRateEnabled(true);
                        }
                    }
                    if (isLandscapeVideo) {
                        if (modeDispatch != null) {
                            modeDispatch.setFrameRateEnabled(true);
                        }
                        refreshRotateState();
                    } else if (isBackgroundPlay) {
                        if (modeDispatch != null) {
                            modeDispatch.setFrameRateEnabled(false);
                        }
                    }

                }
            }
            if (playView != null) {
                playView.setBottomOffset(bottomOffset);
            }

            MultiSyncPull.Companion.getInstance().addListener(this);
            dataSupport.load(liveRoomId, false);
            dataSupport.setLiveId(liveRoomId);
            // anchorBean starts as a new AuchorBean and is replaced only when liveFeed.author is
            // non-null, so getUid here is called on a non-null bean.
            dataSupport.setAuthor(liveRoomId, anchorBean.getUid());
            dataSupport.start();
            WatchAuthorInfoCache.getInstance().put(anchorBean.getUid(), liveRoomId);
            // Both timers are removed before being sent, so calling this again on a room change
            // never leaves two copies queued; for a pRoom they stay removed.
            handler.removeMessages(1011);
            handler.removeMessages(44004);
            if (!liveFeed.isPRoom) {
                handler.sendEmptyMessageDelayed(44004, PreferenceManager.getContributionDelay());
                // 300000 ms is 5 minutes.
                handler.sendEmptyMessageDelayed(1011, 300000);
            }
            // 3003 and 3004 are rescheduled only for rooms that are neither game nor pRoom; 60 * 3
            // * 1000 is 3 minutes and 60 * 10 * 1000 is 10 minutes.
            handler.removeMessages(3003);
            handler.removeMessages(3004);
            if (!liveFeed.isGame() && !liveFeed.isPRoom) {
                handler.sendEmptyMessageDelayed(3003, 60 * 3 * 1000);
                handler.sendEmptyMessageDelayed(3004, 60 * 10 * 1000);
            }
            // This timer is not removed first, so each refresh within 4 seconds can leave more
            // than one 161 message queued.
            handler.sendEmptyMessageDelayed(161, 4 * 1000);
            if (anchorBean != null && VipManager.getInstance().isVipRoom(liveRoomId)) {
                if (ShareManager.isActivityValid(getActivity())) {
                    ArrayList<VipBean> vips = PreferenceManager.getVipList();
                    if (vips != null && vips.size() > 0) {
                        // currentVip is left at the last entry examined; 1009 is scheduled for 5
                        // minutes only when an entry's AnchorID matches the anchor uid.
                        for (int i = 0, size = vips.size(); i < size; i++) {
                            currentVip = vips.get(i);
                            if (currentVip != null && TextUtils.equals(anchorBean.getUid(), currentVip.AnchorID)) {
                                handler.removeMessages(1009);
                                handler.sendEmptyMessageDelayed(1009, 5 * 60 * 1000);
                                break;
                            }
                        }
                    }
                }
            }
            // On first enter the red point work goes through message 1012 with no delay instead of
            // the direct refresh.
            if (PushDataManager.getInstance().isFirstEnter()) {
                handler.removeMessages(1012);
                handler.sendEmptyMessageDelayed(1012, 0);
            } else {
                refreshRedPoint();
            }
            maixuManager.load(liveRoomId, 0L);
        }
        // Reset on every refresh, whether or not liveFeed and playView were present.
        hasStarted.set(false);
        // A SEI bean received before this refresh is applied again, so audio mode matches the
        // newly set anchor.
        if (seiBean != null) {
            handleAudioLiveSei(seiBean);
        }
    }

    private void applyPickedAvatar(int status, Intent intent) {
        if (status != RESULT_OK || intent == null) {
            return;
        }
        LiveStateBean bean = getLiveState();
        if (bean == null) {
            return;
        }
        String imagePath = getFirstPicPath(intent);
        if (!checkBackgroundSize(imagePath)) {
            return;
        }
        bean.setAvatarPath(imagePath);
    }

    private void handleAudioLiveSei(SeiBean seiBean) {

        // Audio mode is on only when "st" equals 1; a missing key gives 0, which means off.
        int isAudioLiveMode = seiBean.d.optInt("st", 0);
        String bgUrl = seiBean.d.optString("bg", "");
        String avatar = "";
        String nikeName = "";
        if (anchorBean != null) {
            avatar = anchorBean.avatar;
            nikeName = anchorBean.getVerifiedName();
        }
        LivingLog.debug("sei", String.format("handleAudioLiveSeiData isAudioLiveMode:%d,wallPaperUrl:%s", isAudioLiveMode, bgUrl));
        this.audioLiveMode = (isAudioLiveMode == 1);
        if (playView != null) {
            playView.showAudioMode(audioLiveMode, bgUrl, avatar, nikeName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedPointTipShowEventBusBean bean) {
        if (bean != null && UserUtilsLite.isLogin()) {
            if (playView != null) {
                playView.showRedPointTip(bean.tipType, bean.tipContent);
            }
        }
    }

    @Override
    public void onLoadingVisibilityChanged(boolean isShow) {
        // Paging is disabled while loading is shown and enabled again when it hides.
        if (isShow) {
            if (loadingView != null) {
                loadingView.show();
            }
            if (viewPager != null) {
                viewPager.setScrollEnabled(false);
            }
        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (viewPager != null) {
                viewPager.setScrollEnabled(true);
            }
        }
    }

    private void addLoadedFeeds(final List<? extends LiveFeed> liveFeeds) {
        // Only feeds that filterNewFeeds returns are appended, and feedCount follows the list size
        // after the append.
        List toAddFeeds = HotFeedUseCaseKt.filterNewFeeds(feedList, liveFeeds);
        feedList.addAll(toAddFeeds);
        feedCount = feedList.size();
        pagerAdapter.notifyDataSetChanged();
        LivingLog.debug("WatchesActivity", "addLoadedToList() called with: liveFeeds = [" + liveFeeds.size() + "]");
        LivingLog.debug("WatchesActivity", "addLoadedToList() called after relateIds.size " + feedList.size() + " relatedIdCount:" + feedCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage push) {
        if (push == null) {
            return;
        }
        // Push type 158 refreshes red point type 100 and push type 283 refreshes type 103, each
        // only for a logged-in user; other types are ignored.
        if (push.mType == 158) {
            LogManager.getInstance().writeLog("repoint", "WatchesListActivity--收到push--158--消息");
            if (UserUtilsLite.isLogin()) {
                if (redPointManager != null) {
                    redPointManager.refresh(100);
                }
            }
        } else if (push.mType == 283) {
            LogManager.getInstance().writeLog("repoint", "WatchesListActivity--收到push--283--消息");
            if (UserUtilsLite.isLogin()) {
                if (redPointManager != null) {
                    redPointManager.refresh(103);
                }
            }
        }
    }

    private void handleLiveInfoSync(MultiSyncData data) {
        LinkManager linkManager = getLinkWatchManager();
        SyncValue dataMessage = data.get("live_info");
        if (dataMessage == null || dataMessage.getJson() == null) {
            return;
        }
        JSONObject message = dataMessage.getJson();
        // Sync data for any other live id is ignored.
        if (TextUtils.equals(dataMessage.getLiveId(), liveRoomId)) {
            audioLiveMode = message.optBoolean("audio_mode");

            String bgUrl = "";
            String nickName = "";
            String avatar = "";
            JSONObject bg = message.optJSONObject("background");
            if (bg != null) {
                bgUrl = bg.optString("image");
            }
            if (liveFeed != null) {
                if (liveFeed.author != null) {
                    nickName = liveFeed.author.getVerifiedName();
                    avatar = liveFeed.author.avatar;

                }
            }
            // These fields are stored and the play view info is refreshed even when not in a link;
            // the audio mode view is redrawn only while linked or when there is no link manager.
            backgroundUrl = bgUrl;
            avatarUrl = avatar;
            shareTitle = nickName;
            updatePlayViewInfo();

            // A null link manager does not return here, so the audio mode view is still shown.
            if (linkManager != null && !linkManager.isInLink()) {
                return;
            }

            String finalBgUrl = bgUrl;
            String finalAvatar = avatar;
            String finalNickName = nickName;
            // The values are copied into finals so the Runnable can capture them; the view update
            // is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playView != null) {
                        playView.showAudioMode(audioLiveMode, finalBgUrl, finalAvatar, finalNickName);
                    }
                }
            });
        }
    }

    private void applyPlayFeed(String uid, BaseFocusFeed baseFeed, AuchorBean auchorbBean, boolean isDynamic) {
        if (playView != null && playView.playFeed(uid, baseFeed, auchorbBean, isDynamic)) {
            prepareForRotation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean netWorkBean) {
        if (netWorkBean == null) {
            return;
        }
        switch (netWorkBean.state) {
            case -1:
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.arp, new Object[]{}));
                break;
            case 0:
                // Only state 0 sets isPaused, and the reconnect under case 4 runs only while it is
                // set, so a drop to state 0 followed by state 2, 3 or 4 is the one path that
                // reloads data and reconnects.
                isPaused = true;
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.arp, new Object[]{}));
                break;
            case 1:
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.arp, new Object[]{}));
                break;
            case 2:
            // States 2 and 3 show their own toast and then fall through into case 4, so they also
            // run the reconnect; adding a break here would stop the reconnect after those states.
            case 3:
                ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.api, new Object[]{}));
                // states 2 and 3 also reconnect below
            case 4:
                if (isPaused) {
                    if (playView != null) {
                        dataSupport.load(liveRoomId, false);
                    }
                    if (liveFeed != null && liveFeed.isPRoom) {
                        if (proomLink != null) {
                            proomLink.reconnect(true);
                        }
                    } else {
                        if (liveFeed != null && liveFeed.relay != null) {
                            updateRelateState(isPrivacy, liveFeed.getSn(), liveFeed.relay.getUsign(), liveFeed.relay.channel, false, true);
                        }
                    }

                    if (playView != null && playView.multiPkGroup != null && playView.multiPkGroup.isPkStarted()) {
                        playView.multiPkGroup.getPkManager().retry();
                    }

                    // Cleared after the reconnect so repeated state 2, 3 or 4 events do not reload
                    // again until another state 0 arrives.
                    isPaused = false;
                }
                break;
        }
    }
}
