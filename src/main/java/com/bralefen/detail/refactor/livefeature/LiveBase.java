package com.bralefen.detail.refactor.livefeature;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.detail.refactor.livefeature.proom.ProomSmallGiftManager;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatUpdateHeat;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.guard.GuardManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.competition.BattleReportBoardManager;
import com.bralefen.pk.competition.WatchBattleReportBoardManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushVirtualReceiveNotify;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.GuardPendantView;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveSimuView;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptViewGroup;

import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.user.bean.UserBean;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.widgets.PopularityAnimView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The viewer's side of a live room, one instance per layout mode (LiveStateMatch caches them). It
 * holds no views of its own: initPkGroups borrows the play view's widgets once, bindListeners
 * hooks them to this room, bindLiveState binds a room's state bean and releaseRoomResources lets
 * the room go. The page hands it the room's messages (onChat, onChatText, handleGiftChat,
 * onJoinQuit, onSyncData) and the bottom bar its gift button (showGiftPanel). Subclasses lay the
 * widgets out for their mode and add PK and party-room handling through the protected hooks.
 */
public abstract class LiveBase implements PlayBottomActionManager.GiftHelper, BattleReportBoardManager.LiveInfoAware,
        View.OnClickListener, IPlayBottomAction {
    protected PlayView playView;
    /** The room's state; the same bean as liveStateBean, seen as the base type. */
    protected BaseStateBean stateBean;
    protected LiveStateBean liveStateBean;
    protected String roomId;
    protected LiveFeed liveFeed;
    protected AuchorBean anchorBean;
    protected ModeListener modeListener;

    protected HostFocusView hostFocusView;
    protected ChatManager chatManager;
    protected GiftView giftView;
    protected GiftGroup giftGroup;
    protected WatchProfileGroup profileGroup;
    /** The profile group again, under the name the simple UI lays out. */
    protected WatchProfileGroup watchProfileGroup;
    protected H5WatchGroup h5WatchGroup;
    /** The channel's title line under the host bar, hidden during PK and in landscape. */
    protected TextView statusText;
    /** The enlarge button of a landscape video. */
    protected ImageView imageView;
    protected TuhaoEnterView tuhaoEnterView;
    protected PlayBottomActionManager playBottomActionManager;
    protected MultiPkGroup multiPkGroup;
    protected ChipGiftAnimationContainer chipGiftAnimationContainer;
    protected GradualLayout gradualLayout;
    protected WatchNoticeGroup watchNoticeGroup;
    protected LiveSimuView liveSimuView;
    protected EditInputView editInputView;
    protected RecorderGroup recorderGroup;
    protected VoteSurface voteSurface;
    protected WatchSnaper watchSnaper;
    protected RedPacketGroup redPacketGroup;
    protected WatchShareGroup shareGroup;
    protected FlyManager flyManager;
    protected GuardPendantView guardPendantView;
    protected GuardManager guardManager;
    protected WatchSubscriptViewGroup subscriptViewGroup;
    protected BuffGiftManager buffGiftManager;
    protected PlayUIHideControl playUiHideControl;
    protected PopularityAnimView popularityAnimView;
    protected ViewGroup userListView;
    protected WatchBattleReportBoardManager battleReportBoardManager;
    protected FansGroupTaskIndicator fansGroupTaskIndicator;
    protected OutlayHotWordView hotWordView;
    protected UserListAdapter userListAdapter;
    /** The party room's gifts to every seat (none is made by the first commit's files). */
    protected ProomSmallGiftManager proomQuanMaiGiftShowManager;
    /** The page is paused (in the background). */
    protected boolean paused;

    /** The room's widgets are hidden (the player's controls went away). */
    protected boolean uiHidden;
    /** A buff gift's effect covers the room. */
    protected boolean buffEnabled;
    /** The viewer cleared the screen. */
    protected boolean screenCleared;
    /** The room is a party room (LiveStateMatch's pRoom). */
    private boolean partyRoom;

    /** A buff gift's effect (a full-screen effect with a countdown) starts and ends over the room. */
    private final BuffGiftManager.OnBuffGiftListener buffGiftListener = new BuffGiftManager.OnBuffGiftListener() {
        @Override
        public boolean isPkRunning() {
            return liveStateBean != null && liveStateBean.isPK();
        }

        @Override
        public boolean isLandscape() {
            return liveStateBean != null && liveStateBean.watchLand;
        }

        @Override
        public FlyManager getFlyManager() {
            return flyManager;
        }

        @Override
        public void playEffect(String text, GiftEffectModel effectModel, EffectAnimCallback callback) {
            setBuffEnabled(true);
            showText(text);
        }

        @Override
        public void hideEffect() {
            setBuffEnabled(false);
        }

        @Override
        public void clearEffects() {
            setBuffEnabled(false);
        }

        @Override
        public void showText(String text) {
            if (playBottomActionManager != null) {
                playBottomActionManager.setCountDown(text);
            }
        }

        @Override
        public void updateText(String text) {
            showText(text);
        }
    };

    /** The H5 layer's game (wan) shows or goes: the room's state bean keeps it as its H5 play. */
    private final H5WatchGroup.H5StatusListener h5StatusListener = new H5WatchGroup.H5StatusListener() {
        @Override
        public boolean isBlocking() {
            return isLinkMicEnabled();
        }

        @Override
        public void onStatusChanged(boolean h5Play) {
            if (liveStateBean != null) {
                liveStateBean.setH5Play(h5Play);
            }
        }
    };

    /**
     * The room page's JS bridge (H5PluginManager through the play view's H5WatchGroup): the page's
     * sync keys (registerSyncPullInfoCallback), layout (setPLayout), sync queries (getSyncPullInfo)
     * and layout calls (invokePRoomLayoutMethods) reach this mode's hooks; the rest answer as the
     * group does with no listener.
     */
    private final H5WatchGroupListener h5GroupListener = new H5WatchGroupListener() {
        @Override
        public void run() {
        }

        @Override
        public void callJsEvent(String name, String callback, JSONObject data) {
        }

        @Override
        public void callJsCallback(String name, String callback, JSONObject data) {
        }

        @Override
        public void notifyH5Event(String name, String callback, JSONObject data) {
        }

        @Override
        public void postH5Message(String name, String callback, JSONObject data) {
        }

        @Override
        public void applyFeatures(AvailableFeaturesBean availableFeaturesBean) {
        }

        @Override
        public JSONObject convertGroupData(JSONObject data) {
            return null;
        }

        @Override
        public JSONObject parseGroupInfo(JSONObject info) throws JSONException {
            return null;
        }

        @Override
        public JSONObject buildGroupParams(JSONObject params) throws JSONException {
            return null;
        }

        @Override
        public boolean isGroupActive() {
            return false;
        }

        @Override
        public boolean isWatching() {
            return false;
        }

        @Override
        public boolean isGroupEnabled() {
            return false;
        }

        @Override
        public boolean hasWatchGroup() {
            return false;
        }

        @Override
        public void resetGroup() {
        }

        @Override
        public void refreshGroup() {
        }

        @Override
        public void dismissGroupDialog() {
        }

        @Override
        public void closeWatchGroup() {
        }

        @Override
        public void sendGroupMessage(String key, String value) {
        }

        @Override
        public void reportGroupEvent(String event, String value) {
        }

        @Override
        public void setGroupFlag(String key, boolean value) {
        }

        @Override
        public void onConfigUpdate(JSONObject obj) {
        }

        @Override
        public void setGroupMode(int code, boolean mode) {
        }

        @Override
        public void updateGroupRect(String tag, int x, int y, int width, int height) {
        }

        @Override
        public void showWatchTip(String text, String icon) {
        }

        @Override
        public void onGroupReady() {
        }

        @Override
        public void onGroupError(int code, String message, boolean fatal) {
        }

        @Override
        public void onGroupStatus(JSONObject status) {
        }

        @Override
        public void onGroupJoin(JSONObject member) {
        }

        @Override
        public void onGroupLeave(JSONObject member) {
        }

        @Override
        public void onGroupMessage(JSONObject message) {
        }

        @Override
        public void onGroupGift(JSONObject gift) {
        }

        @Override
        public void handleGroupUpdate(JSONObject update) {
        }

        @Override
        public QHLiveCloudHostInEngine getLiveEngine() {
            return null;
        }

        @Override
        public void onSongClick(String liveId, String authorId) {
        }

        @Override
        public void onKnightClick(String liveId, String authorId) {
        }

        @Override
        public void onGetSunClick(String liveId, String authorId) {
        }

        @Override
        public boolean isWanClickable() {
            return false;
        }

        @Override
        public void onWanShow() {
        }

        @Override
        public void onWanDismiss() {
        }

        @Override
        public void onLinkSyncPulled() {
        }

        @Override
        public void onReload() {
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public void onLiveInfo(JSONObject data) {
        }

        @Override
        public void setLoading(String text, boolean show) {
        }

        @Override
        public JSONObject handleRequest(JSONObject request) throws JSONException {
            return handlePkH5Sync(request);
        }

        @Override
        public JSONObject handleQuery(JSONObject query) throws JSONException {
            return dispatchH5Command(query);
        }

        @Override
        public JSONObject buildResponse(JSONObject object) {
            return null;
        }

        @Override
        public void onStatusChanged(int index, String status, boolean create) {
        }

        @Override
        public void onShare(JSONObject data) {
        }

        @Override
        public void onPayResult(JSONObject data) {
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public void onLoginResult(JSONObject json) {
            onJsonMessage(json);
        }

        @Override
        public void setOrientation(int orientation, boolean isFull) {
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void onNetworkChanged(JSONObject network) {
            dispatchSyncPull(network);
        }

        @Override
        public void onViewportChanged(String name, int width, int height, int screenOrientation, int resizePadding) {
        }

        @Override
        public void callJsWithParams(String method, String id, JSONObject params) {
        }

        @Override
        public void callJsWithData(String methodName, String methodData, JSONObject jsonObject) {
        }

        @Override
        public void onUserInfo(JSONObject userInfo) {
        }
    };

    private final HostFocusView.OnHostFocusClickListener hostFocusListener = new HostFocusView.OnHostFocusClickListener() {
        @Override
        public void onLotteryClick(long remainTime) {
        }

        @Override
        public void onFollowClick() {
        }

        @Override
        public void onAvatarClick() {
            showAuthorCard();
        }
    };

    /** A viewer's avatar in the viewers' row (its tag the viewer) opens their card, as GameBase's. */
    private final View.OnClickListener anchorClickListener = v -> {
        AuchorBean viewer = (AuchorBean) v.getTag();
        if (viewer != null && profileGroup != null && anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)) {
            profileGroup.showUserCard(viewer.uid, viewer.display_uid, viewer.getVerifiedName(), viewer, "");
        }
    };

    /** The share panel asks the room for its live. */
    private final WatchShareGroupListener shareListener = new WatchShareGroupListener() {
        @Override
        public boolean isWatchLand() {
            return isLandscapeMode();
        }

        @Override
        public LiveFeed getLiveFeed() {
            return liveFeed;
        }

        @Override
        public void onScreenShot() {
        }
    };

    private final RedPacketGroup.OnRedPacketListener redPacketListener = new RedPacketGroup.OnRedPacketListener() {
        @Override
        public void onAnchorUpdated(AuchorBean bean) {
        }

        @Override
        public void onCountdownFinished() {
        }

        @Override
        public void onWorldPacketChanged(WorldRedPacketItemBean bean) {
            onWorldRedPacket(bean);
        }

        @Override
        public void onWorldPacketOpen() {
        }

        @Override
        public void onRedPacketAction(boolean isFromViewer, String feedId, WorldRedPacketItemBean worldPacket,
                                      RenqiRedPacketInfo redPacketInfo, boolean isFromChat) {
        }

        @Override
        public void onDialogDismissed() {
        }
    };

    /** What the room's state bean reports: the anchor's follow, outfits, the gift button, simu banners. */
    private final LiveStateBean.OnLiveDataChangeListener liveDataListener = new LiveStateBean.OnLiveDataChangeListener() {
        @Override
        public void onLiveRoomConfigChanged(LiveRoomConfigBean liveRoomConfigBean) {
        }

        @Override
        public void onAuthorBlacklisted(UserBean userBean) {
        }

        @Override
        public void onIncomeChanged(long income) {
        }

        @Override
        public void onActiveDialogUpdated(PushActiveDialogBean pushBean) {
        }

        @Override
        public void onAuthorFollowChanged(boolean followed, UserBean userBean) {
            if (hostFocusView != null && userBean != null && anchorBean != null
                    && TextUtils.equals(anchorBean.uid, userBean.mUserId)) {
                hostFocusView.updateFollowState(followed);
            }
            // A follow done in the room (the anchor's or a seat user's) reaches the mode too.
            onFollowChanged(followed, userBean);
        }

        @Override
        public void onUnreadNumChanged(MessageUnReadNumBean bean) {
        }

        @Override
        public void onWatchesChanged(long watches) {
        }

        @Override
        public void onPushActivityUpdated(LashouPushActivityBean pushActivityBean) {
        }

        @Override
        public void onLiveStateChanged(Integer bean) {
        }

        @Override
        public void onPushSimuUpdated(PushSimuBean bean) {
            if (liveSimuView != null && !screenCleared) {
                liveSimuView.show(bean);
            }
        }

        @Override
        public void onAccountUpdated() {
        }

        @Override
        public void onVirtualWearTip(BasePushMessage basePushMessage) {
            if (basePushMessage instanceof PushVirtualReceiveNotify) {
                onVirtualReceive((PushVirtualReceiveNotify) basePushMessage);
            }
        }

        @Override
        public void onGiftButtonStateChanged(GiftHalfBean bean) {
            if (playBottomActionManager != null) {
                playBottomActionManager.updateGiftButton(bean);
            }
        }

        @Override
        public void onLiveFollowRemind() {
        }

        @Override
        public void onSixinStateChanged(boolean isAllowSixinPush) {
        }

        @Override
        public void onDianGeStatusChanged(boolean bSupport) {
        }

        @Override
        public void onH5PlayChanged(boolean h5Play) {
            // The H5 game takes the screen (true) or gives the video back: the page stops or
            // starts the stream.
            if (playView != null && playView.liveStateListener != null) {
                playView.liveStateListener.onPlayFlag(h5Play);
            }
        }

        @Override
        public void onSpecialChanged(boolean isSpecial) {
        }

        @Override
        public void onH5GiftPlatformChanged(int platform, JSONObject linkMemberPersonaIdList) {
            onPlayStatus(platform == 17 ? 1 : 0);
        }

        @Override
        public void onLianmaiUpdated(PushLianmaiBean bean) {
        }

        @Override
        public void onLianmaiPkUpdated(LinkPkGetPkInfoBean bean) {
        }

        @Override
        public void onPrivacyChanged(boolean privacy) {
        }
    };

    /**
     * Takes the play view's widgets, once: later calls keep the first play view. Subclasses take
     * their PK and link groups after this.
     */
    public void initPkGroups(View root) {
        if (playView != null || !(root instanceof PlayView)) {
            return;
        }
        playView = (PlayView) root;
        hostFocusView = playView.hostFocusView;
        chatManager = playView.chatManager;
        giftView = playView.giftView;
        playView.initGiftGroup();
        giftGroup = playView.giftGroup;
        profileGroup = playView.profileGroup;
        watchProfileGroup = playView.profileGroup;
        h5WatchGroup = playView.h5Group;
        statusText = playView.dispatchTitleView;
        imageView = playView.floatIconView;
        tuhaoEnterView = playView.tuhaoEnterView;
        playBottomActionManager = playView.bottomActionManager;
        multiPkGroup = playView.multiPkGroup;
        chipGiftAnimationContainer = playView.chipGiftContainer;
        gradualLayout = playView.gradualLayout;
        watchNoticeGroup = playView.noticeGroup;
        liveSimuView = playView.simuView;
        editInputView = playView.editInputView;
        recorderGroup = playView.recorderGroup;
        playView.addVoteSurface();
        voteSurface = playView.voteSurface;
        playView.ensureSnapper();
        watchSnaper = playView.watchSnaper;
        redPacketGroup = playView.redPacketGroup;
        playView.ensureShareGroup(playView.getWatchActivity(), false);
        shareGroup = playView.shareGroup;
        playView.initFlyManager();
        flyManager = playView.flyManager;
        guardPendantView = playView.guardPendant;
        guardManager = playView.guardManager;
        subscriptViewGroup = playView.subscriptGroup;
        buffGiftManager = playView.buffGiftManager;
        playUiHideControl = playView.uiHideControl;
        popularityAnimView = playView.popularityView;
        userListView = playView.userListView;
        battleReportBoardManager = playView.battleReportManager;
        fansGroupTaskIndicator = playView.findViewById(R.id.fans_group_task_indicator);
        hotWordView = playView.hotWordView;
        userListAdapter = playView.userListAdapter;
        onViewCreated(root);
    }

    /** The play view's widgets are this mode's now: a mode takes its own views from the root. */
    public void onViewCreated(View root) {
    }

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setProomMode(boolean pRoom) {
        partyRoom = pRoom;
    }

    protected boolean isPartyRoom() {
        return partyRoom;
    }

    /** Hooks the borrowed widgets to this mode; called each time the mode becomes current. */
    public void bindListeners() {
        if (playView == null) {
            return;
        }
        if (hostFocusView != null) {
            hostFocusView.setClickListener(hostFocusListener);
        }
        if (playBottomActionManager != null) {
            playBottomActionManager.setGiftHelper(this);
            playBottomActionManager.setBottomAction(this);
        }
        if (buffGiftManager != null) {
            buffGiftManager.setListener(buffGiftListener);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setListener(redPacketListener);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.setStatusListener(h5StatusListener);
            h5WatchGroup.setH5WatchGroupListener(h5GroupListener);
        }
        if (shareGroup != null) {
            shareGroup.setWatchShareGroupListener(shareListener);
        }
        if (userListAdapter != null) {
            userListAdapter.setOnAnchorClickListener(anchorClickListener);
        }
        if (imageView != null) {
            // The enlarge button turns the screen to landscape, as the game room's (GameBase.onEnlarge).
            imageView.setOnClickListener(v -> playView.setEnlarged(true));
        }
        resetScroll();
        setScreenCleared(screenCleared);
    }

    /** Lays the play view out again for this mode (after a rotation or a link change). */
    public void refreshLayout() {
        if (playView != null) {
            playView.refreshLayout();
        }
    }

    /** Binds a room: its state bean, feed and anchor. */
    public void bindLiveState(LiveStateBean liveStateBean) {
        setStateBean(liveStateBean);
        if (liveStateBean != null && liveStateBean.mLiveFeed != null && liveStateBean.mAuthorBean != null) {
            bindRoomData(liveStateBean.mLiveFeed.relateid, liveStateBean.mLiveFeed, liveStateBean.mAuthorBean);
        }
        onStateLoaded(liveStateBean);
    }

    /** A room's state was bound: the mode sets up what it keeps per room. */
    public void onStateLoaded(LiveStateBean liveStateBean) {
    }

    /** The same room's state bean was replaced (a reload): the mode follows the new bean. */
    public void updateLiveState(LiveStateBean liveStateBean) {
        setStateBean(liveStateBean);
    }

    /** The room's data came again: the new bean, and the anchor and feed it holds. */
    public void updateLiveData(LiveStateBean liveStateBean) {
        updateLiveState(liveStateBean);
        if (liveStateBean != null && liveStateBean.mLiveFeed != null && liveStateBean.mAuthorBean != null) {
            bindRoomData(liveStateBean.mLiveFeed.relateid, liveStateBean.mLiveFeed, liveStateBean.mAuthorBean);
        }
    }

    private void setStateBean(LiveStateBean bean) {
        this.liveStateBean = bean;
        this.stateBean = bean;
        if (bean != null) {
            bean.setOnLiveDataChangeListener(liveDataListener);
        }
    }

    /** A buff effect started (true) or ended: the bottom bar and the link button follow. */
    private void setBuffEnabled(boolean enabled) {
        buffEnabled = enabled;
        if (liveStateBean != null) {
            liveStateBean.setShowBuff(enabled);
        }
        if (playBottomActionManager != null) {
            playBottomActionManager.refreshPkState(liveStateBean != null && liveStateBean.isPK(), enabled);
        }
        refreshLinkState();
    }

    /** The room's anchor goes to the host bar, the chat, the gift panel and the bottom bar. */
    protected void bindRoomData(String newRoomId, LiveFeed newFeed, AuchorBean newAuthor) {
        roomId = newRoomId;
        liveFeed = newFeed;
        anchorBean = newAuthor;
        if (hostFocusView != null) {
            hostFocusView.setFeed(newFeed);
            hostFocusView.setVisibility(View.VISIBLE);
        }
        if (profileGroup != null) {
            profileGroup.setLiveFeed(newFeed);
        }
        if (chatManager != null) {
            chatManager.setAnchor(newAuthor, newRoomId);
        }
        setupGiftView(newFeed, newAuthor);
        if (userListAdapter != null && stateBean != null) {
            userListAdapter.setData(stateBean.mUserList, stateBean.mNamingList);
            userListAdapter.setAnchorInfo(newAuthor == null ? "" : newAuthor.uid, newRoomId);
        }
        if (playBottomActionManager != null) {
            playBottomActionManager.setAnchorInfo(newAuthor == null ? "" : newAuthor.uid, newRoomId);
            playBottomActionManager.setActive(true);
        }
        if (statusText != null && newFeed != null && !TextUtils.isEmpty(newFeed.title)) {
            statusText.setText(newFeed.title);
        }
        if (battleReportBoardManager != null) {
            battleReportBoardManager.bindLiveInfo(this);
        }
    }

    /** The room's viewers (the state bean's user list) go to the viewers' row, as GameBase.updateUserList. */
    public void updateUserList() {
        if (userListAdapter != null && stateBean != null) {
            userListAdapter.setData(stateBean.mUserList, stateBean.mNamingList);
        }
    }

    /** The room is left: what this mode showed of it goes, the widgets stay. */
    public void releaseRoomResources() {
        if (chatManager != null) {
            chatManager.clear();
        }
        if (giftGroup != null) {
            giftGroup.clearGifts();
        }
        if (playBottomActionManager != null) {
            playBottomActionManager.release();
        }
        if (fansGroupTaskIndicator != null) {
            fansGroupTaskIndicator.setData(null);
            fansGroupTaskIndicator.hide();
        }
        buffEnabled = false;
        roomId = null;
        liveFeed = null;
        anchorBean = null;
    }

    /** The page goes: the room is let go and the widgets are no longer this mode's; its state bean stays for answers still on their way. */
    public void release() {
        releaseRoomResources();
        if (playBottomActionManager != null) {
            playBottomActionManager.setGiftHelper(null);
        }
        if (liveStateBean != null) {
            liveStateBean.setOnLiveDataChangeListener(null);
        }
    }

    /** The room's sync data (room-wide settings pushed by the server): the modes read their keys. */
    public void onSyncData(MultiSyncData sync) {
    }

    // ---- the room's messages, as the page's chat connection hands them on ----

    /** A line of the chat: it goes to the chat list (and flies when it is a fly-screen line). */
    public void onChatText(BaseChatText text) {
        if (text == null) {
            return;
        }
        if (text.type == 36 && flyManager != null && text.mAuthorBean != null) {
            flyManager.addTextItem(text);
        }
        addChat(text);
    }

    public void addChat(BaseChatText text) {
        if (chatManager != null && text != null) {
            chatManager.addMessage(text);
        }
    }

    /** A gift sent in the room: its effect plays (unless the screen is cleared). */
    public void handleGiftChat(ChatGift chat) {
        if (chat == null || chat.mAuthorBean == null || chat.mReceiver == null || chat.mGiftBean == null) {
            return;
        }
        onGiftMessage(chat);
        if (anchorBean != null && TextUtils.equals(anchorBean.uid, chat.mReceiver.getUid()) && stateBean != null) {
            stateBean.updateIncome(System.currentTimeMillis(), chat.getIncome());
        }
        playView.initGiftGroup();
        if (giftGroup != null && !screenCleared) {
            giftGroup.addGift(chat);
        }
    }

    /** A viewer came in: a rich viewer's entrance shows. */
    public void onJoinQuit(IJoinQuit joinQuit) {
        if (joinQuit == null || joinQuit.getType() != 10) {
            return;
        }
        AuchorBean author = joinQuit.getAuchorBean();
        if (author != null && tuhaoEnterView != null && !screenCleared
                && (author.isEquipmentMountEnable() || author.getTuHaoMedal() > 1)) {
            tuhaoEnterView.enqueue(author);
        }
    }

    /** The room's system messages: the live ends, pauses and resumes, the viewer is kicked out. */
    public void onChat(BaseChat chat) {
        if (chat == null || playView == null) {
            return;
        }
        handleChatMessage(chat);
        switch (chat.type) {
            case 3:
                playView.showFinishView(roomId, liveFeed, anchorBean, true);
                if (playView.liveStateListener != null) {
                    playView.liveStateListener.onLiveFinish();
                }
                break;
            case 33:
                if (liveFeed != null) {
                    liveFeed.setPause(true);
                }
                if (playView.liveStateListener != null) {
                    playView.liveStateListener.onSessionPaused();
                }
                break;
            case 34:
                if (liveFeed != null) {
                    liveFeed.setPause(false);
                }
                if (playView.liveStateListener != null) {
                    playView.liveStateListener.onLiveRefresh();
                }
                break;
            case 37:
                ToastUtils.showToast(AppEnvLite.getContext(), chat instanceof ChatKickOut
                        ? ((ChatKickOut) chat).text : chat.text);
                playView.getWatchActivity().finish();
                break;
            case 51:
                onLiveStarted();
                break;
            case 68:
                if (chat instanceof ChatGiftWorld) {
                    dispatchNoticeChat(chat);
                }
                break;
            case 73:
            case 80:
            case 123:
            case 131:
            case 134:
                dispatchNoticeChat(chat);
                break;
            case 104:
                if (h5WatchGroup != null) {
                    h5WatchGroup.onChat(chat);
                }
                break;
            case 105:
                onWatchChat(chat);
                break;
            case 290:
                if (chat instanceof ChatUpdateHeat && profileGroup != null) {
                    profileGroup.updateHeat(((ChatUpdateHeat) chat).current_heat, ((ChatUpdateHeat) chat).highest_heat);
                }
                break;
            default:
                dispatchOther(chat);
                break;
        }
    }

    // ---- hooks the modes fill in ----

    /** Any chat of the room, before the room's system messages are handled. */
    protected void handleChatMessage(BaseChat chat) {
    }

    /** A chat type that the live room itself does not handle (a mode's own messages). */
    public void dispatchOther(BaseChat chat) {
    }

    /** A notice (world gift, room-wide banner) goes to the notice bar. */
    protected void dispatchNoticeChat(BaseChat chat) {
        if (playView != null && playView.noticeProvider != null) {
            playView.noticeProvider.add(chat);
            LogManager.getInstance().log("notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
        }
    }

    protected void onWorldRedPacket(WorldRedPacketItemBean item) {
        if (playView != null && playView.noticeProvider != null && item != null) {
            playView.noticeProvider.add(NoticeProvider.buildRedPacketNotice(item));
        }
    }

    /** A gift message of this room, before its effect plays. */
    protected void onGiftMessage(ChatGift msg) {
    }

    /** The anchor put on an outfit that a viewer gave. */
    protected void onVirtualReceive(PushVirtualReceiveNotify message) {
    }

    /** The H5 layer asked for the gift panel (platform, and the PK it is for). */
    protected void onSocketEvent(int platform, String method, JSONObject data) {
        showGiftPanel();
    }

    /** The H5 layer tells the PK's kind: 1 full (multi) PK, 0 not. */
    protected void onPlayStatus(int pkType) {
    }

    /** Whether the link button shows again: the anchor's link setting, buff and the layout. */
    protected void refreshLinkState() {
    }

    /** The link button was tapped. */
    protected void clickLinkBtn() {
    }

    /** The anchor's link and buff state changed. */
    public void onRecordingStateChanged(boolean showLinkBtn, boolean buffEnabled, boolean allowLink) {
    }

    /** The live started again after a break. */
    public void onLiveStarted() {
        refreshLinkState();
    }

    /** The private chat with a user opened from the room. */
    protected void onGiftSent(long uid) {
    }

    /** The viewer's spend in the running PK. */
    protected void onGiftSpent(long spent) {
    }

    /** The message button: the room's message popup. */
    public void initLayout() {
    }

    /** The view that the screen snap shows in the middle. */
    public View getCenterView() {
        return null;
    }

    public boolean isPkMode() {
        return false;
    }

    public boolean isPlaybackPaused() {
        return false;
    }

    public boolean isLinkMicEnabled() {
        return false;
    }

    public boolean isPrivateRoom() {
        return false;
    }

    public void showAuthorCard() {
        if (profileGroup != null && anchorBean != null) {
            profileGroup.showAuthorCard(anchorBean);
        }
    }

    /** The gift button: the gift panel for the anchor. */
    @Override
    public void showGiftPanel() {
        if (giftView == null || anchorBean == null) {
            return;
        }
        giftView.setAuthor(anchorBean);
        giftView.setPlatform(liveStateBean != null ? liveStateBean.getGiftPlatform() : 1);
        giftView.show();
    }

    @Override
    public void hideGiftPanel() {
        if (giftView != null) {
            giftView.close(true);
        }
    }

    @Override
    public boolean isGiftPanelShowing() {
        return giftView != null && giftView.isShown();
    }

    /** The bottom bar's chat entry: the room's input comes up (a viewer not signed in signs in first), as the game room's. */
    @Override
    public void showChat() {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(playView.getWatchActivity());
        } else if (editInputView != null) {
            editInputView.showInput();
        }
    }

    // The bar's other actions: a live room has no game entry, rank, party-room entry or countdown on the bar.
    @Override public void clearActions() { }
    @Override public void hideFastGift() { }
    @Override public void hideGameEntry() { }
    @Override public void hideProom() { }
    @Override public void hideRank() { }
    @Override public void setCountdown(long time) { }
    @Override public void setFastGift(FastGift fastGift) { }
    @Override public void showFastGift() { }
    @Override public void showGameEntry() { }
    @Override public void showProom() { }
    @Override public void showRank() { }
    @Override public void updateBottom() { }
    @Override public void resetBottom() { }
    @Override public void hideChat() { }
    /** The bar's share button: the room's own share (a party room's first checks its red packet dialog). */
    @Override public void onShareClick() { onShareClicked(); }

    // ---- what the room shows ----

    /** Nothing over the video but the video itself (true), or the room's widgets back. */
    public void setScreenCleared(boolean cleared) {
        screenCleared = cleared;
        if (hostFocusView != null) {
            hostFocusView.setVisibility(cleared ? View.INVISIBLE : View.VISIBLE);
        }
        if (userListView != null) {
            userListView.setVisibility(cleared ? View.GONE : View.VISIBLE);
        }
        if (popularityAnimView != null) {
            popularityAnimView.setVisibility(cleared ? View.GONE : View.VISIBLE);
        }
        if (giftGroup != null) {
            giftGroup.setGiftVisible(!cleared);
            if (cleared) {
                giftGroup.clearGifts();
            }
        }
        if (flyManager != null) {
            flyManager.setVisible(!cleared);
        }
        if (recorderGroup != null) {
            recorderGroup.setScreenCleared(cleared);
        }
        if (gradualLayout != null) {
            gradualLayout.setVisibility(cleared ? View.INVISIBLE : View.VISIBLE);
        }
        if (playBottomActionManager != null) {
            playBottomActionManager.setScreenCleared(cleared);
        }
    }

    /** The player's controls went (true) or came back. */
    protected void setUiHidden(boolean uiHidden) {
        this.uiHidden = uiHidden;
        onHideChanged(uiHidden);
    }

    protected void onHideChanged(boolean hidden) {
        if (statusText != null) {
            statusText.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** The room's content (everything over the video) was hidden or shown again. */
    public void onContentHidden(boolean hidden) {
        setUiHidden(hidden);
    }

    /** The stream plays: the player is ready for this mode's layout. */
    public void onPlayStarted() {
        onPlayerReady();
    }

    /** The player is ready: the layout of this mode applies. */
    protected void onPlayerReady() {
        refreshLayout();
    }

    protected void resetScroll() {
        if (playView != null && playView.scrollController != null) {
            playView.scrollController.setEnabled(!isLinkMicEnabled());
        }
    }

    /** Leaves the party-room layout for the live room's. */
    public void resetProomLayout() {
        setPlayBottomMode(false);
    }

    protected void setPlayBottomVisible(boolean visible) {
        if (playBottomActionManager != null) {
            playBottomActionManager.setVisible(visible);
        }
    }

    /** The bottom bar as a link guest's (true) or a viewer's. */
    protected void setPlayBottomMode(boolean linking) {
        if (playBottomActionManager != null) {
            playBottomActionManager.setPkMode(linking);
        }
    }

    /** The bottom bar's link actions show or go. */
    protected void setBottomActionsVisible(boolean visible) {
        if (playBottomActionManager != null) {
            playBottomActionManager.showSeat(false, visible);
        }
    }

    /**
     * A link room member's title in the gift panel's author list, from the H5 gift platform's
     * members (uid to the member's title, or to an object holding it).
     */
    protected void applyGiftInfo(JSONObject members, AuchorBean author) {
        if (members == null || author == null || TextUtils.isEmpty(author.uid)) {
            return;
        }
        Object info = members.opt(author.uid);
        if (info instanceof JSONObject) {
            author.giftTitle = ((JSONObject) info).optString("title", author.giftTitle);
        } else if (info != null) {
            author.giftTitle = String.valueOf(info);
        }
    }

    // ---- what the party room adds (LivePRoomNew fills them in) ----

    @Override
    public void onClick(View v) {
    }

    /** A short tip to the viewer over the room. */
    protected void showTipMessage(String text) {
        ToastUtils.showToast(AppEnvLite.getContext(), text);
    }

    /** The party-room mode is current and holds a room. */
    protected boolean isProomActive() {
        return isPartyRoom() && liveStateBean != null;
    }

    /** The room's chat lines show (true) or are hidden. */
    protected void setMessageVisible(boolean visible) {
        if (gradualLayout != null) {
            gradualLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The room's notice bar is used (true) or not. */
    protected void setNoticeEnabled(boolean enabled) {
        if (watchNoticeGroup != null) {
            watchNoticeGroup.setNoticesVisible(enabled);
        }
    }

    /** The viewer's balance changed: the bottom bar and gift panel follow. */
    protected void onBalanceUpdated(long balance) {
    }

    /** A party room seat's card (or a guest's), with the viewer's permissions in the room. */
    protected void showPRoomProfile(String uid, String displayUid, String name, String relateId, AuchorBean host,
                                    PRoomPermission permission, String roomType, String proomId, String roomId,
                                    boolean needGiftReport) {
        if (profileGroup != null) {
            profileGroup.showPRoomProfile(uid, displayUid, name, host, permission, roomType, proomId, roomId);
        }
    }

    /** The party room's user card, for a user on a seat. */
    protected void showPartyProfile(AuchorBean user, PRoomPermission permission) {
        if (user != null) {
            showPRoomProfile(user.uid, user.display_uid, user.getVerifiedName(), roomId, user, permission,
                    "party_room", liveStateBean != null ? liveStateBean.getProomId() : "", roomId, false);
        }
    }

    /** The link state of the room changed: the link button follows. */
    protected void handleLinkChanged() {
        refreshLinkState();
    }

    public void onPkStart() {
    }

    public int getGiftPanelHeight() {
        return 0;
    }

    boolean shouldShowGuide() {
        return false;
    }

    protected void onJsonMessage(JSONObject json) {
    }

    public void onResume() {
    }

    protected void onPause() {
    }

    protected void showImChat(long uid) {
    }

    /** The link (host-in) engine of the room, if the viewer is on a link. */
    protected QHLiveCloudHostInEngine getHostInEngine() {
        return null;
    }

    protected boolean isLandscapeMode() {
        return liveStateBean != null && liveStateBean.watchLand;
    }

    protected void updateIncomeDay(ChatAccessDay day) {
    }

    protected void showLiveAnnouncement(LiveAnnouncement announcement) {
    }

    public String getPublicRoomId() {
        return "";
    }

    protected void onSyncSkipped(MultiSyncData sync) {
    }

    protected void showUserCard(AuchorBean host, boolean needGiftReport, String user) {
    }

    protected void onPlayError() {
    }

    public void onViewTapped(View v) {
    }

    protected void onFollowChanged(boolean follow, UserBean user) {
    }

    protected boolean isRedPacketEnabled() {
        return true;
    }

    protected void onBossClubClicked() {
    }

    protected void onGiftEntryClicked() {
    }

    public void onCollectStateChanged(boolean collected) {
    }

    /** The gift panel's room: the live that gifts and backpack items are used in, and its anchor. */
    protected void setupGiftView(LiveFeed feed, AuchorBean author) {
        if (giftView != null) {
            giftView.setSourceInfo(liveStateBean != null ? liveStateBean.getGiftPlatform() : 1, "live", feed.relateid);
            giftView.setAuthor(author);
        }
    }

    public void onRoomIdle() {
    }

    /** The room's H5 page changed (105): the H5 layer loads the new one (a party room loads its layer first). */
    protected void onWatchChat(BaseChat chat) {
        if (h5WatchGroup != null) {
            h5WatchGroup.onChat(chat);
        }
    }

    protected void onPlayerCreated() {
    }

    public void onPlayPaused() {
    }

    protected JSONObject handlePkH5Sync(JSONObject sync) throws JSONException {
        return sync;
    }

    protected JSONObject dispatchH5Command(JSONObject command) throws JSONException {
        return command;
    }

    protected JSONObject handleGameSync(JSONObject sync) {
        return sync;
    }

    protected void updateGiftBalance(long balance) {
    }

    public void onLiveInfoReady() {
    }

    public boolean isUserOnLink(String uid) {
        return false;
    }

    protected void onNetworkRecovered() {
    }

    protected void setupViews() {
    }

    public void playVideoGift(String url, int x, int y) {
    }

    protected void dispatchSyncPull(JSONObject json) {
    }

    protected void openShoppingCart() {
    }

    public void dismissSettings() {
    }

    public void onShareClicked() {
        playView.showLiveShareMenu();
    }

    public void onGiftButtonClicked() {
        showGiftPanel();
    }

    public void onMoreClicked() {
    }

    public void resumePlayback() {
    }

    public void pausePlayback() {
    }

    public void onGiftPanelOpen() {
    }

    public void onRoomMessage(int type, String text) {
    }

    protected void onPushActiveDialog(PushActiveDialogBean bean) {
    }

    // BattleReportBoardManager.LiveInfoAware: the live the battle board reports on
    @Override
    public String getUid() {
        return UserUtilsLite.getUserId();
    }

    @Override
    public String getLiveId() {
        return roomId;
    }

    @Override
    public String getAnchorUid() {
        return anchorBean == null ? null : anchorBean.uid;
    }
}
