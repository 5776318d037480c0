package com.bralefen.detail.refactor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.bar.message.GoodsDueBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.detail.refactor.gamefeature.GameBase;
import com.bralefen.detail.refactor.gamefeature.GameLandVideoPort;
import com.bralefen.detail.refactor.gamefeature.GamePortVideo;
import com.bralefen.detail.refactor.gamefeature.GameStateBean;
import com.bralefen.detail.refactor.livefeature.LiveBase;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.LiveStateMatch;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.quit.caption.CaptionGroup;
import com.bralefen.manager.HandleMessageDispatchManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushVirtualUseNotice;
import com.bralefen.video_render.RenderItemInfo;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.PlayView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the watch page's room mode for the feed being watched: a live room or a game room. Each
 * mode keeps its own state bean and is created once, then reused when the page switches back to
 * it. A live room is shown by the LiveBase that LiveStateMatch picks for its feed (a party room's
 * LivePRoomNew, a simple-UI live's LiveSimpleUI, else LivePortVideo), a game room by its GameBase
 * (GamePortVideo, or GameLandVideoPort for a landscape video); each takes the play view's widgets,
 * the room's data and its messages. The page's
 * orientation, readiness and activity flags are kept here and handed to the current mode's state
 * bean.
 */
public class ModeDispatch {
    private Mode liveMode;
    private Mode gameMode;
    private Mode currentMode;
    private boolean videoReady;
    private boolean deviceLandscape;
    private boolean landscapeMode;
    private boolean frameRateEnabled;
    private boolean active = true;
    private boolean liveClosed;

    /** Makes the game mode current for a game feed and the live mode for any other feed. */
    public void selectMode(boolean isGame) {
        if (isGame) {
            if (gameMode == null) {
                gameMode = new Mode(new GameStateBean(), null);
            }
            currentMode = gameMode;
        } else {
            if (liveMode == null) {
                liveMode = new Mode(new LiveStateBean(), new LiveStateMatch());
            }
            currentMode = liveMode;
        }
        liveClosed = false;
        currentMode.getStateBean().watchLand = deviceLandscape;
        currentMode.getStateBean().setVideoLand(landscapeMode);
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public Mode getMode() {
        return currentMode;
    }

    /** The holder of the current room's state bean: the current mode. */
    public Mode getCurrentHolder() {
        return currentMode;
    }

    /** What the current mode shows over the video: its guard gift tip and PK progress. */
    public Mode getModeView() {
        return currentMode;
    }

    /** Where the room's chat connection hands its messages: the current mode. */
    public HandleMessageDispatchManager getPushHandler() {
        return currentMode;
    }

    public boolean isLiveRoom() {
        return currentMode != null && currentMode == liveMode;
    }

    /** A closed room blocks tips over the video until a mode is selected or reloaded again. */
    public boolean isBlocked() {
        return liveClosed || !active;
    }

    public void setVideoReady(boolean videoReady) {
        this.videoReady = videoReady;
        if (currentMode != null && videoReady) {
            currentMode.onPlayStarted();
        }
    }

    public void setDeviceLandscape(boolean deviceLandscape) {
        this.deviceLandscape = deviceLandscape;
        if (currentMode != null) {
            currentMode.getStateBean().watchLand = deviceLandscape;
            currentMode.onOrientationChanged();
        }
    }

    /** Whether the stream is shown as a landscape video. */
    public void setLandscapeMode(boolean landscapeMode) {
        this.landscapeMode = landscapeMode;
        if (currentMode != null) {
            currentMode.getStateBean().setVideoLand(landscapeMode);
            currentMode.onOrientationChanged();
        }
    }

    /** The video is shown across (its size says so, or the screen turned with it): as setLandscapeMode. */
    public void setLandscape(boolean landscape) {
        setLandscapeMode(landscape);
    }

    /** The screen turned. */
    public void onOrientationChanged(boolean isLandscape) {
        setDeviceLandscape(isLandscape);
    }

    public void setFrameRateEnabled(boolean frameRateEnabled) {
        this.frameRateEnabled = frameRateEnabled;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (currentMode != null) {
            if (active) {
                currentMode.onResume();
            } else {
                currentMode.onPause();
            }
        }
    }

    public void onLiveClosed() {
        liveClosed = true;
        videoReady = false;
    }

    /** The room is watched again from the start: the current mode's room state is cleared. */
    public void reload() {
        liveClosed = false;
        if (currentMode != null) {
            currentMode.reset();
        }
    }

    public void release() {
        if (liveMode != null) {
            liveMode.release();
        }
        if (gameMode != null) {
            gameMode.release();
        }
        liveMode = null;
        gameMode = null;
        currentMode = null;
    }

    /**
     * One room mode: its state bean and the feed and player it shows. A live room hands the
     * room's data and messages to its LiveBase, a game room to its GameBase; chat lines that
     * come before the mode has its play view are kept (at most MAX_CHATS, the oldest dropped
     * first), and while paused they wait and are added on resume.
     */
    public static class Mode implements HandleMessageDispatchManager, ChatPushSupport.ChatPushSupportListener {
        private static final int MAX_CHATS = 200;
        private final BaseStateBean stateBean;
        /** Picks the live room's mode for the feed; null for the game room. */
        private final LiveStateMatch liveStateMatch;
        /** The live room's mode that shows the feed, null for the game room. */
        private LiveBase live;
        /** The play view whose widgets the live room's mode took. */
        private PlayView boundPlayView;
        /** The room whose live mode was last picked. */
        private String pickedRoomId;
        /** The game room's mode, made for the play view and the video's orientation; null for a live room. */
        private GameBase game;
        /** The room that the game room's mode was given (initData), later changes go as updateData. */
        private String gameRoomId;
        private final List<BaseChat> pausedChats = new ArrayList<>();
        /** The chat connection hands its messages over on its own thread; the modes show them on the main thread. */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<BaseChat> audience = new ArrayList<>();
        private LiveFeed liveFeed;
        private PlayView playView;
        private String fromSource;
        private boolean collected;
        private boolean paused;
        private boolean playStarted;
        private boolean controlsShown;
        private int selectedPosition = -1;
        private String selectedId = "";
        private String firstFrameUid;
        /** The guard gift whose tip shows over the video, null while none does. */
        private ChatGift tippedGift;
        private PKActionItem.PKProgress pkProgress;

        Mode(BaseStateBean stateBean, LiveStateMatch liveStateMatch) {
            this.stateBean = stateBean;
            this.liveStateMatch = liveStateMatch;
        }

        /**
         * The live room's mode for the feed: a party room (isPRoom) goes to the party room's mode,
         * a simple-UI live (isSimpleUI) to the simple UI's.
         * The mode that shows no more lets its room go when the room is left (a turn or a new look of
         * the same room keeps it: letting it go ends its PK, which leaves the screen); the new one
         * takes the play view's widgets.
         */
        private void pickLive() {
            if (liveStateMatch == null || playView == null) {
                return;
            }
            boolean pRoom = liveFeed != null && liveFeed.isPRoom;
            ((LiveStateBean) stateBean).setPRoom(pRoom);
            liveStateMatch.setPRoom(pRoom);
            liveStateMatch.setWatchLand(stateBean.watchLand);
            liveStateMatch.setVideoLand(stateBean.videoLand);
            liveStateMatch.setSimpleUi(liveFeed != null && liveFeed.isSimpleUI);
            LiveBase next = liveStateMatch.getOrCreateLive(playView, null);
            String roomId = liveFeed != null ? liveFeed.relateid : null;
            if (next != live) {
                if (live != null && boundPlayView != null && !TextUtils.equals(pickedRoomId, roomId)) {
                    live.releaseRoomResources();
                }
                live = next;
                boundPlayView = null;
            }
            pickedRoomId = roomId;
        }

        public BaseStateBean getStateBean() {
            return stateBean;
        }

        public BaseStateBean getBean() {
            return stateBean;
        }

        public ChatPushSupport.ChatPushSupportListener getPushListener() {
            return this;
        }

        public void init(LiveFeed feed, boolean videoLand) {
            setLiveFeed(feed);
            stateBean.setVideoLand(videoLand);
            playStarted = false;
            firstFrameUid = null;
        }

        public void setLiveFeed(LiveFeed feed) {
            this.liveFeed = feed;
            stateBean.mLiveFeed = feed;
            if (feed != null) {
                stateBean.mRelateId = feed.relateid;
                stateBean.mAuthorBean = feed.author;
            }
            pickLive();
            bindRoom();
        }

        /** The live room's mode takes the play view's widgets (once per play view) and hooks them up. */
        public void setPlayView(PlayView playView) {
            this.playView = playView;
            bindModes();
        }

        /** The screen or the video turned: the mode for the new orientation takes the play view. */
        void onOrientationChanged() {
            if (playView != null) {
                bindModes();
            }
        }

        private void bindModes() {
            pickLive();
            if (live != null && playView != null && playView != boundPlayView) {
                boundPlayView = playView;
                live.initPkGroups(playView);
                live.bindListeners();
            }
            if (stateBean instanceof GameStateBean && playView != null) {
                bindGame(playView);
            }
            bindRoom();
        }

        /** The game room's mode for the play view: portrait, or landscape for a landscape video. */
        private void bindGame(PlayView playView) {
            boolean landVideo = stateBean.videoLand;
            if (game != null && playView == boundPlayView && (game instanceof GameLandVideoPort) == landVideo) {
                return;
            }
            if (game != null) {
                game.revert();
                game.releaseRoom();
                game.destroy();
            }
            boundPlayView = playView;
            gameRoomId = null;
            game = landVideo ? new GameLandVideoPort() : new GamePortVideo();
            game.setRootLayout(playView);
            game.reset();
        }

        /** The room's anchor goes to the play view's host bar (name and avatar), as the modes bind a room. */
        private void bindRoom() {
            if (live != null) {
                if (boundPlayView != null && liveFeed != null && liveFeed.author != null) {
                    live.bindLiveState((LiveStateBean) stateBean);
                    resume();
                }
                return;
            }
            if (game != null && liveFeed != null && liveFeed.author != null) {
                if (TextUtils.equals(gameRoomId, liveFeed.relateid)) {
                    game.updateData((GameStateBean) stateBean);
                } else {
                    gameRoomId = liveFeed.relateid;
                    game.initData((GameStateBean) stateBean);
                }
                resume();
            }
        }

        public void setFromSource(String fromSource) {
            this.fromSource = fromSource;
        }

        /** Whether the party room shown is in the user's collection. */
        public void setCollectId(boolean collected) {
            this.collected = collected;
        }

        public void onFirstFrameAvailable(String uid, int itemIndex, String idOrUrl, RenderItemInfo.RenderType type) {
            firstFrameUid = uid;
            onPlayStarted();
        }

        public void onPlayStarted() {
            playStarted = true;
            if (stateBean instanceof LiveStateBean) {
                ((LiveStateBean) stateBean).setActive(true);
            }
            if (live != null && boundPlayView != null) {
                live.onPlayStarted();
            }
        }

        public void onControlsShown() {
            controlsShown = true;
            if (live != null && boundPlayView != null) {
                live.onContentHidden(false);
            }
        }

        public void onControlsHidden() {
            controlsShown = false;
            if (live != null && boundPlayView != null) {
                live.onContentHidden(true);
            }
        }

        public void selectItem(int position, String id) {
            selectedPosition = position;
            selectedId = id;
        }

        public void addChatTip(BaseChatText tip, int type, String subtype) {
            addChatMessage(tip, type, subtype);
        }

        /** A line the user sent (or a local tip), shown at once under the given comment type. */
        public void addChatMessage(BaseChatText msg, int type, String subtype) {
            if (msg == null) {
                return;
            }
            msg.type = type;
            addChatText(msg);
        }

        /** type 1: the gift's tip is shown; 0: it is hidden again. */
        public void showGiftTip(ChatGift chatGift, int type) {
            if (type == 1) {
                tippedGift = chatGift;
            } else if (tippedGift == chatGift) {
                tippedGift = null;
            }
        }

        public void updatePkProgress(PKActionItem.PKProgress progress) {
            pkProgress = progress;
            if (stateBean instanceof LiveStateBean && progress != null) {
                ((LiveStateBean) stateBean).setPKing(true);
            }
        }

        public void onSyncData(MultiSyncData data) {
            stateBean.updateMultiSync(data);
            if (live != null && data != null) {
                live.onSyncData(data);
            }
            if (game != null) {
                game.onSyncData(data);
            }
        }

        public void refresh() {
            if (playView != null) {
                playView.refresh();
            }
        }

        public void onPause() {
            paused = true;
        }

        public void onResume() {
            paused = false;
            resume();
        }

        /** The room is left: its chat lines and per-room state are dropped. */
        public void reset() {
            pausedChats.clear();
            audience.clear();
            playStarted = false;
            controlsShown = false;
            selectedPosition = -1;
            selectedId = "";
            firstFrameUid = null;
            tippedGift = null;
            pkProgress = null;
            if (live != null && boundPlayView != null) {
                live.releaseRoomResources();
            }
            if (game != null && gameRoomId != null) {
                game.releaseRoom();
                gameRoomId = null;
            }
            stateBean.releaseRoom();
        }

        void release() {
            reset();
            if (live != null) {
                live.release();
            }
            if (liveStateMatch != null) {
                liveStateMatch.reset();
            }
            live = null;
            if (game != null) {
                game.release();
                game.destroy();
                game = null;
            }
            stateBean.destroy();
            playView = null;
            boundPlayView = null;
            liveFeed = null;
        }

        @Override
        public void addChatText(BaseChat chat) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> addChatText(chat));
                return;
            }
            if (chat == null) {
                return;
            }
            if (live != null && !paused) {
                if (chat instanceof IJoinQuit) {
                    live.onJoinQuit((IJoinQuit) chat);
                }
                if (chat instanceof BaseChatText) {
                    live.onChatText((BaseChatText) chat);
                }
                return;
            }
            if (paused || game == null || gameRoomId == null) {
                pausedChats.add(chat);
                if (pausedChats.size() > MAX_CHATS) {
                    pausedChats.remove(0);
                }
                return;
            }
            if (chat instanceof IJoinQuit) {
                game.onJoinQuit((IJoinQuit) chat);
            } else if (chat instanceof BaseChatText) {
                game.onChatText((BaseChatText) chat);
            }
        }

        @Override
        public void addGiftEffect(BaseChat gift) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> addGiftEffect(gift));
                return;
            }
            if (live != null) {
                if (gift instanceof ChatGift) {
                    live.handleGiftChat((ChatGift) gift);
                }
                return;
            }
            if (game != null && gift instanceof ChatGift) {
                game.handleGiftChat((ChatGift) gift);
            }
        }

        @Override
        public void dispatchChat(BaseChat chat) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> dispatchChat(chat));
                return;
            }
            if (live != null) {
                live.onChat(chat);
                return;
            }
            if (game != null && chat != null) {
                game.onChat(chat);
            }
        }

        @Override
        public void updateAudience(BaseChat chat) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> updateAudience(chat));
                return;
            }
            if (chat != null) {
                audience.add(chat);
            }
        }

        /** The room's viewers (the state bean's user list) changed: the current mode's viewers' row shows them. */
        @Override
        public void refreshUserList(boolean force) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> refreshUserList(force));
                return;
            }
            if (force) {
                audience.clear();
            }
            if (live != null && boundPlayView != null) {
                live.updateUserList();
            }
            if (game != null) {
                game.updateUserList();
            }
        }

        @Override
        public void resume() {
            if (paused) {
                return;
            }
            List<BaseChat> waiting = new ArrayList<>(pausedChats);
            pausedChats.clear();
            for (BaseChat chat : waiting) {
                addChatText(chat);
            }
        }

        @Override
        public void onRecordVideoState(boolean state) {
            stateBean.setRecordState(state);
        }

        @Override
        public void onSyncUpdate(ChatSyncBean chat) {
            addChatText(chat);
        }

        @Override
        public void onPkInfo(LinkPkGetPkInfoBean pkBean) {
            if (stateBean instanceof LiveStateBean) {
                ((LiveStateBean) stateBean).updateLianmaiPK(pkBean);
            }
        }

        @Override
        public <T extends KnightGroupBusBeanGetter> void onKnightGroupUpdate(T knightGroupBusBean) {
            // No view of this mode shows the knight group.
        }

        @Override
        public void onPictorialUpdate(String giftId, GiftPictorialBean bean) {
            // No view of this mode shows the gift pictorial.
        }

        @Override
        public void onPushMessage(BasePushMessage bean) {
            stateBean.showVirtualWearTip(bean);
        }

        @Override
        public void onGoodsDue(GoodsDueBean bean) {
            // No view of this mode shows goods expiry.
        }

        @Override
        public void onPenaltyStart(GiftEffectModel model, int countDown) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> onPenaltyStart(model, countDown));
                return;
            }
            if (playView != null) {
                playView.playGiftEffect(false, model, null);
            }
        }

        @Override
        public void onPenaltyEnd() {
            // The penalty effect ends with its own animation.
        }

        @Override
        public void onRoomRefresh() {
            refresh();
        }

        @Override
        public void onCaptionGroups(List<CaptionGroup> captionGroups) {
            // No view of this mode shows end captions.
        }

        @Override
        public void onProomLinkMismatch(LiveMicLayoutBean link) {
            // Party room links are not shown by this mode.
        }

        @Override
        public void onVirtualUseNotice(PushVirtualUseNotice notice) {
            stateBean.showVirtualWearTip(notice);
        }

        @Override
        public boolean onProomLinkIntercept(LiveMicLayoutBean link) {
            return false;
        }
    }
}
