/*
 * Adds link-mic and PK (head-to-head) behaviour to the live-room base for a viewer watching a
 * stream. initPkGroups takes the link and PK view groups from playView and installs the listener
 * objects on them, while bindLiveState and updateLiveState attach pkStatusListener to the live
 * state bean. Their callbacks then toggle the status text, bottom actions, gift panel, subscript
 * and guard views, mostly through fields inherited from the base class. Native, H5 and socket gift
 * clicks all go through dispatchGiftClick, which picks a PK author list, an H5-supplied PK list, a
 * multi-PK member list or the plain anchor panel. Link-button visibility is recomputed by
 * onRecordingStateChanged whenever room data, sync data, UI visibility or content visibility
 * change.
 */
package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroupListener;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.view.GiftBroadcastListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.manager.authorlist.multipk.PkAuthorSelectListener;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.newimchat.main.ImChatDialog;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.pk.bean.MultiLinkBean;
import com.bralefen.push.bean.PushVirtualReceiveNotify;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtualimage.view.VirtualGiveSuccessDialog;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.SyncValue;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.linkutils.LinkPkManager;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * initPkGroups must run before any link or PK callback can arrive, because it is what fills
 * linkViewsGroup and pkViewsGroup and registers the listeners below on them; release clears both
 * fields again.
 */
public abstract class LivePKBase extends LiveBase {
    protected LinkViewsGroup linkViewsGroup;
    protected PKViewsGroup pkViewsGroup;
    /**
     * Holds at most one chat dialog: onGiftSent dismisses a dialog that is still showing before
     * opening a new one, and release dismisses it and drops the reference.
     */
    private ImChatDialog imChatDialog;

    /**
     * Registered on every bean passed to bindLiveState or updateLiveState. Both callbacks show
     * statusText only when the UI is not hidden, buff mode is off, the room is not a party room
     * and the viewer is not in landscape; afterwards the flag is forwarded to
     * playBottomActionManager when it exists.
     */
    private LiveStateBean.PkStatusChangeListener pkStatusListener =
            new LiveStateBean.PkStatusChangeListener() {
                @Override
                public void onMultiPkChanged(boolean isMultiPk) {
                    if (statusText != null) {
                        // Here the multi-PK flag arrives as the argument and hides the text
                        // directly; onPkChanged has no such argument and reads the flag from
                        // playBottomActionManager instead.
                        if (!uiHidden && !buffEnabled && !isMultiPk
                                && !isPartyRoom()) {
                            if (liveStateBean != null && liveStateBean.watchLand) {
                                statusText.setVisibility(View.INVISIBLE);
                            } else {
                                statusText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            statusText.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (playBottomActionManager == null) {
                        return;
                    }
                    playBottomActionManager.setMultiPk(isMultiPk);
                }

                @Override
                public void onPkChanged(boolean isPk) {
                    if (statusText != null) {
                        if (!uiHidden && !buffEnabled && !isPartyRoom()) {
                            if (liveStateBean != null && liveStateBean.watchLand) {
                                statusText.setVisibility(View.INVISIBLE);
                            } else {
                                // Example: onPkChanged(true) arrives while the bottom manager's
                                // multi-PK flag is already set, so the status text stays invisible
                                // even in portrait with the UI shown.
                                if (playBottomActionManager != null && playBottomActionManager.getMultiPkFlag().get()) {
                                    statusText.setVisibility(View.INVISIBLE);
                                } else {
                                    statusText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            statusText.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (playBottomActionManager == null) {
                        return;
                    }
                    playBottomActionManager.setPkFlag(isPk);
                }

                @Override
                public String getPkId() {
                    // Delegates to the outer getPkId, which yields "" when there is no PK manager
                    // or no PK info yet.
                    return LivePKBase.this.getPkId();
                }
            };

    /**
     * Installed on linkViewsGroup in initPkGroups. Its queries read liveStateBean and playView
     * directly, so both must be bound before the group calls back. User-card taps are routed
     * either into PK selection handling or to profileGroup.
     */
    private LinkViewsGroupListener linkViewsListener = new LinkViewsGroupListener() {

        @Override
        public boolean isLinking() {
            return liveStateBean.videoLand;
        }

        @Override
        public void setLinking(boolean isLinking) {
            // Flinging on the play view follows the linking flag reported by the link group.
            playView.setFlingEnabled(isLinking);
        }

        @Override
        public void onLinkStart() {
            setPlayBottomVisible(true);
            playView.setStickerVisible(true);
        }

        @Override
        public void onLinkStop() {
            setPlayBottomVisible(false);
        }

        @Override
        public boolean isLinkFinishing() {
            return liveStateBean.watchLand;
        }

        @Override
        public boolean onBackPressed() {
            return playView.handleBackPressed(liveStateBean.watchLand);
        }

        @Override
        public Activity getActivity() {
            return playView.getWatchActivity();
        }

        // 进入屏幕开始请求的PK状态如果在PK中那么弹框才起效果. 否则回退掉用 profileGroup 处理
        @Override
        public void showLinkUser(String uid, String live_id, String name, String Imageurl, AuchorBean authorBean) {
            // A PK-aware card is considered only while the PK group reports its started flag; in
            // every other case control falls through to profileGroup.showUserCard at the end.
            if (pkViewsGroup != null) {
                if (pkViewsGroup.isPkStartedFlag()) {
                    // A started PK whose info, context or participant list is still missing
                    // returns without showing any card at all.
                    if (pkViewsGroup.getPkInfo() == null
                            || pkViewsGroup.getPkInfo().getContext() == null
                            || pkViewsGroup.getPkInfo().getContext().getPkinfo() == null) {
                        return;
                    }
                    List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = pkViewsGroup.getPkInfo().getContext().getPkinfo();
                    // flat1 records whether the tapped uid is a PK participant, flat2 whether the
                    // current viewer is one; null entries in the list are skipped.
                    boolean flat1 = false, flat2 = false;
                    for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean : list) {
                        if (bean == null) {
                            continue;
                        }
                        if (TextUtils.equals(bean.getUid(), uid)) {
                            flat1 = true;
                        }
                        if (TextUtils.equals(bean.getUid(), UserUtilsLite.getUid())) {
                            flat2 = true;
                        }
                    }
                    // Example: the participants are A and B, viewer C taps B and no countdown is
                    // running, so flat1 is true and flat2 false; B is marked selected and A
                    // cleared. If C itself were a participant, the normal profile card would be
                    // used instead.
                    if (flat1 && !flat2 && !pkViewsGroup.isCountDownRunning()) {
                        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean : list) {
                            if (bean == null) {
                                continue;
                            }
                            bean.selected = false;
                            if (TextUtils.equals(bean.getUid(), uid)) {
                                bean.selected = true;
                            }
                        }
                        // With no anchor known, or when the tapped card belongs to the room's own
                        // anchor who is in the PK, the bottom view is reset through onPkReset
                        // instead of opening a card.
                        if (anchorBean == null
                                || (pkViewsGroup.isUidInPk(anchorBean.uid) && TextUtils.equals(anchorBean.uid, authorBean.uid))) {
                            if (pkViewsListener != null) {
                                pkViewsListener.onPkReset();
                            }
                            return;
                        }
                        notifyLinkUser(uid, live_id, name, Imageurl, authorBean);
                        return;
                    }
                }
            }
            // Fallback for every case the PK branch did not handle: no PK group, PK not started,
            // tapped user not a participant, viewer a participant, or countdown running.
            if (profileGroup != null) {
                profileGroup.showUserCard(uid, live_id, name, authorBean, Imageurl);
            }
        }

        @Override
        public void notifyLinkUser(String uid, String liveid, String nickname, String imageurl, AuchorBean authorBean) {
            if (profileGroup != null) {
                profileGroup.showUserCard(uid, liveid, nickname, authorBean, imageurl);
            }
        }

        @Override
        public void dismissLink() {
            // The anchor is filled from profileGroup's author when not yet known. Unlike
            // dismissPk, the author card is requested here even if anchorBean is still null after
            // that.
            if (anchorBean == null && profileGroup != null
                    && profileGroup.getAuthor() != null) {
                anchorBean = profileGroup.getAuthor();
            }
            if (profileGroup != null) {
                profileGroup.showAuthorCard(anchorBean);
            }
        }
    };

    /**
     * 对于pk组件需要做的一些播放器本身行为控制
     */
    private PKViewsListener pkViewsListener =
            new PKViewsListener() {

                // Installed on pkViewsGroup in initPkGroups; these callbacks adjust the player UI
                // around PK start, end, result and info updates.
                @Override
                public long getPkId() {
                    return liveStateBean.getWatches();
                }


                @Override
                public boolean isPkMode() {
                    // Only this query guards against a missing bean; it reports the bean's
                    // videoLand flag.
                    if (liveStateBean == null) {
                        return false;
                    }
                    return liveStateBean.videoLand;
                }

                @Override
                public boolean isPkFinished() {
                    return playView.isActivityGone();
                }

                @Override
                public void setPkVisible(boolean isLinking) {
                    // Records the PK visibility on the bean and the mount flag, then refreshes the
                    // bottom bar from the bean's PK and buff state.
                    liveStateBean.setPKing(isLinking);
                    if (tuhaoEnterView != null) {
                        tuhaoEnterView.setMountFlag(isLinking);
                    }
                    if (playBottomActionManager != null) {
                        playBottomActionManager.refreshPkState(liveStateBean.isPK(), liveStateBean.isShowBuff());
                    }
                    // When PK views appear, the gift panel is switched to the current platform,
                    // closed, and pending chip gift animations are cleared.
                    if (isLinking) {
                        if (giftView != null) {
                            giftView.setCurrentState(liveStateBean.getGiftPlatform());
                            giftView.close(false);
                            ChipGiftAnimationContainer chipGiftAnimationContainer = playView.chipGiftContainer;
                            if(chipGiftAnimationContainer!=null){
                                chipGiftAnimationContainer.clearAnimations();
                            }
                        }
                    } else {
                        // This calls the outer isPkMode, which reads pkViewsGroup's started flag,
                        // not the listener's own isPkMode above, which reads videoLand.
                        if (LivePKBase.this.isPkMode()) {
                            pkViewsGroup.onVisibilityChanged(true);
                        }
                    }
                }

                @Override
                public boolean isPkPaused() {
                    return buffEnabled;
                }

                @Override
                public void onPkEnd() {
                    if (giftView != null && giftView.isShown()) {
                        giftView.close(false);
                    }
                }

                @Override
                public void dismissPk() {
                    // Same anchor fallback as dismissLink, but the author card is shown only when
                    // an anchor is finally known.
                    if (anchorBean == null && profileGroup != null && profileGroup.getAuthor() != null) {
                        anchorBean = profileGroup.getAuthor();
                    }
                    if (profileGroup != null && anchorBean != null) {
                        profileGroup.showAuthorCard(anchorBean);
                    }
                }

                @Override
                public void onPkStart() {
                    // Clears the PKing flag and moves the gift panel to the platform that ignores
                    // PK, so gifts target the normal anchor until PK state changes again.
                    liveStateBean.setPKing(false);
                    if (LivePKBase.this.isPkMode()) {
                        pkViewsGroup.onVisibilityChanged(true);
                    }
                    if (tuhaoEnterView != null) {
                        tuhaoEnterView.setMountFlag(false);

                    }
                    if (giftView != null) {
                        giftView.setCurrentState(liveStateBean.getGiftPlatfromSkipPK());
                    }
                }

                @Override
                public void onPkStateChanged(boolean isPkOver, boolean isFromInit) {
                    // isPk is the inverse of isPkOver. Everything in the bean block is skipped
                    // when no bean is bound; battle report, subscript, dialog and pendant updates
                    // still run.
                    boolean isPk = !isPkOver;
                    if (liveStateBean != null) {
                        liveStateBean.setPK(isPk);
                        updateBuffGiftState();
                        if (buffGiftManager != null) {
                            boolean isShow = !isPk && !liveStateBean.watchLand && !buffEnabled;
                            buffGiftManager.updateVisibility(isShow);
                        }
                        // Calls marked isFromInit skip the dismissal, so the initial PK sync does
                        // not close a guard panel the viewer has just opened.
                        if (guardManager != null && !isFromInit) {
                            if (liveStateBean.watchLand || liveStateBean.isPK() || buffEnabled) {
                                guardManager.dismiss();
                            }
                        }
                        // Layout sizes change only when watching a video-land stream in portrait;
                        // landscape viewing keeps its layout.
                        if (!liveStateBean.watchLand && liveStateBean.videoLand) {//非横屏模式下
                            if (isPk) {
                                if (tuhaoEnterView != null) {
                                    tuhaoEnterView.resetForSize187Alt();
                                }
                                if (gradualLayout != null) {
                                    gradualLayout.applyPkLayout();
                                }
                            } else {
                                if (tuhaoEnterView != null) {
                                    tuhaoEnterView.resetForSize250();
                                }
                                if (gradualLayout != null) {
                                    gradualLayout.applyNormalLayout();
                                }
                            }
                        }
                        if (!isPk) {
                            // After PK ends, the status text returns only when the UI is shown,
                            // buff mode is off, the hide control is not hiding, the viewer is in
                            // portrait, and the bean is neither multi-PK nor still PK.
                            if (!uiHidden && !isPkPaused() && ((playUiHideControl==null ||!playUiHideControl.isHidden())&&(liveStateBean != null&&!liveStateBean.watchLand
                                && !liveStateBean.isMultiPk&&!liveStateBean.isPK()))
                            ) {
                                statusText.setVisibility(View.VISIBLE);
                            }
                            fansGroupTaskIndicator.update();
                            playBottomActionManager.refreshPkState(liveStateBean.isPK(), liveStateBean.isShowBuff());
                        }
                        // Runs for both outcomes, so the viewer's own guest window hides its mute
                        // control during PK and shows it again afterwards.
                        refreshSelfLinkVideo(isPk);
                    }
                    if (battleReportBoardManager != null) {
                        battleReportBoardManager.restoreView();
                    }

                    if (subscriptViewGroup != null) {
                        // The subscript group is hidden during PK, buff mode or hidden UI, and
                        // shown otherwise.
                        subscriptViewGroup.setVisibility(isPk || buffEnabled || uiHidden ? View.INVISIBLE : View.VISIBLE);
                    }
                    if (playView != null && isPk) {
                        playView.dismissSubscriptDialog();
                    }
                    if(guardPendantView!=null){
                        guardPendantView.setPkShowing(isPk);
                    }

                }

                @Override
                public LinkViewsGroup getLinkViewsGroup() {
                    return linkViewsGroup;
                }

                @Override
                public void onPkReset() {
                    // Resets by simulating a click on the bottom view.
                    if (playBottomActionManager != null) {
                        playBottomActionManager.clickBottomView();
                    }
                }

                @Override
                public void onPkResultShown(boolean isPk, boolean isShow) {
                    // Resets the recorder on every result event. When the result is shown, the
                    // watcher list is closed, and for a PK result the link state is reset as well.
                    if (recorderGroup != null) {
                        recorderGroup.reset();
                    }
                    if (isShow) {
                        if (playView != null) {
                            playView.exitWatchesList();
                            LinkWatchManager linkWatchManager = playView.getLinkWatchManager();
                            if (linkWatchManager != null) {
                                if (isPk) {
                                    linkWatchManager.resetLinkState();
                                }
                            }
                        }
                    }
                    // Subscript and guard pendant are restored whether or not the result belonged
                    // to a PK.
                    if (subscriptViewGroup != null) {
                        subscriptViewGroup.setVisibility(!buffEnabled && !uiHidden ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (guardPendantView != null) {
                        guardPendantView.setPkShowing(false);
                    }
                }

                @Override
                public void onPkInfoReceived(LinkPkGetPkInfoBean pkGetInfo) {
                    // Forwards fresh PK info so an open gift panel can refresh its PK data.
                    if (giftView != null) {
                        giftView.updatePkInfo(pkGetInfo);
                    }
                }
            };

    /**
     * Scans the link video windows for the one where the current user is the guest and sets its
     * mute-hidden flag to fromPK; it stops at the first match, and nothing happens when no window
     * matches.
     */
    private void refreshSelfLinkVideo(boolean fromPK) {
        if (playView != null && playView.getLinkViewsGroup() != null && playView.getLinkViewsGroup().getLinkVideoViews() != null) {
            for (LinkVideoView video : playView.getLinkViewsGroup().getLinkVideoViews()) {
                // 只处理当前用户作为嘉宾的连线窗口
                if (video.getSlaveLink() != null
                        && video.getSlaveLink().guest != null
                        && video.getSlaveLink().guest.uid != null
                        && TextUtils.equals(video.getSlaveLink().guest.uid, UserUtilsLite.getUid())) {
                    video.setMuteHidden(fromPK);
                    break;
                }
            }
        }
    }

    @Override
    protected void onGiftSent(long blueV) {
        // Dialog height is the full screen height in landscape and half of it in portrait; for
        // example, a 1920 px portrait screen gives 960.
        int dialogHeight =(int) (DisplayUtils.getScreenHeight() / (DisplayUtils.isLandscape() ? 1.0f : 2.0f));
        if (imChatDialog != null && imChatDialog.isShowing()) {
            imChatDialog.dismiss();
            imChatDialog = null;
        }
        imChatDialog = ImChatDialog.showChatDialog(blueV, playView.getWatchActivity(), dialogHeight);
    }

    @Override
    public void release() {
        // The base release runs first; the dialog is then dismissed and all three references
        // cleared, so a later initPkGroups takes the groups from playView again.
        super.release();
        if (imChatDialog != null && imChatDialog.isShowing()) {
            imChatDialog.dismiss();
        }
        imChatDialog = null;
        linkViewsGroup = null;
        pkViewsGroup = null;
    }

    /**
     * 主播状态发生改变
     */
    @Override
    public void onRecordingStateChanged(boolean showLinkBtn, boolean buffEnabled, boolean allowLink) {
        // The link button shows when the user level reaches the apply-link level and showLinkBtn
        // is set, or whenever allowLink is true. Example: level 5, apply level 10, showLinkBtn
        // true, allowLink false gives false; the same with allowLink true gives true.
        boolean isShowLinkBtn = (UserUtilsLite.getLevel() >= PreferenceManager.getApplyLinkLevel() && showLinkBtn) || allowLink;
        LivingLog.logWarning("zsn", "isShowLinkBtn---UserUtils.getUserLevel()：" + UserUtilsLite.getLevel()
                + "---PreferenceManager.getApplyLinkLevel():" + PreferenceManager.getApplyLinkLevel()
                + "---mAuthorBean.charm_linked:" + showLinkBtn
                + "---PrivilegeManager.getInstance().getLinkmicLevel():" + PrivilegeManager.getInstance().getLinkmicLevel()
                + "---allLink:" + allowLink
                + "---isShowLinkBtn" + isShowLinkBtn);
        // isAudioLiveState is true only with buff mode off, the button allowed, a logged-in user,
        // and either no bean or a non-video-land stream. That value is both stored as link support
        // on the bean and sent to H5.
        boolean isAudioLiveState = false;
        if (!buffEnabled && isShowLinkBtn && UserUtilsLite.hasToken()) {
            if (liveStateBean == null || !liveStateBean.videoLand) {
                setBottomActionsVisible(true);
                isAudioLiveState = true;
            } else {
                setBottomActionsVisible(false);
                isAudioLiveState = false;
            }
        } else {
            setBottomActionsVisible(false);
            isAudioLiveState = false;
        }
        if (liveStateBean != null) {
            liveStateBean.setSupportLink(isAudioLiveState);
        }
        // JSONObject.put can throw JSONException; it is caught here, so the bottom actions and
        // bean flag already set stay in place.
        try {
            if (h5WatchGroup != null) {
                // The event is sent only to H5 plugins that declared the "allowLink" feature.
                if (h5WatchGroup.hasPluginFeature("allowLink")) {
                    JSONObject obj = new JSONObject();
                    obj.put("allowLink", isAudioLiveState);
                    h5WatchGroup.dispatchJsEvent("allowLink", JSBridgeUtil.buildResult(0, "", obj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onGiftSpent(long blueV) {
        if (pkViewsGroup != null) {
            // The long is narrowed to int, so values above Integer.MAX_VALUE wrap around.
            pkViewsGroup.setBarIndex((int) blueV);
        }
    }


    @Override
    public void onLiveStarted() {
        if (liveFeed == null) {
            return;
        }
        // At live start showLinkBtn is passed as false, so only the feed's allLink can make the
        // button appear.
        onRecordingStateChanged(false, buffEnabled, liveFeed.allLink());
    }

    @Override
    protected void setUiHidden(boolean uiHidden) {
        super.setUiHidden(uiHidden);
        // The subscript group is hidden on every UI toggle, including when the UI is shown again;
        // the PK state and result callbacks are what make it visible.
        if (subscriptViewGroup != null) {
            subscriptViewGroup.setVisibility(View.INVISIBLE);
        }
        // Link state is recomputed only when the UI is shown again and anchor, bean and feed are
        // all present.
        if (!uiHidden && anchorBean != null && liveStateBean != null&&liveFeed!=null) {
            onRecordingStateChanged(anchorBean.charm_linked, buffEnabled, liveFeed.allLink());
        }
    }

    @Override
    public void releaseRoomResources() {
        super.releaseRoomResources();
        // Hides the bottom bar, ends any PK with true, and resets the audio live state's live and
        // muted flags.
        setPlayBottomVisible(false);
        if (pkViewsGroup != null) {
            pkViewsGroup.endPk(true);
        }
        AudioLiveStateGetter.getInstance().setLiveState(false);
        AudioLiveStateGetter.getInstance().setMuted(false);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        setPlayBottomMode(false);
        if (battleReportBoardManager != null) {
            battleReportBoardManager.bindLiveInfo(this);
        }
        if (giftGroup != null) {
            giftGroup.setBroadcastListener(new GiftBroadcastListener() {
                @Override
                public void getPlayViewLocation(int[] location) {
                    if (playView != null) {
                        playView.getLocationOnScreen(location);
                    }
                }

                @Override
                public Rect getTargetRect(String tag) {
                    // Returns a gift-target rectangle for a tag. A multi-PK layout takes
                    // precedence; otherwise a running PK cover is used; null in every other case.
                    if (TextUtils.isEmpty(tag)) {
                        return null;
                    }
                    if (multiPkGroup.hasLayout()) {
                        return multiPkGroup.getDisplayRect(tag);
                    } else if (pkViewsGroup != null && pkViewsGroup.isPkStarted()) {
                        // Cover bounds are in screen coordinates and are shifted into play-view
                        // coordinates by subtracting the view's screen y. Example: cover top 500
                        // with the play view at y 200 gives 300. Without a play view the offset
                        // stays 0.
                        Rect rect = pkViewsGroup.getCoverBounds(tag);
                        if (rect != null) {
                            int[] v = new int[2];
                            if (playView != null) {
                                playView.getLocationOnScreen(v);
                            }
                            rect.top -= v[1];
                            rect.bottom -= v[1];
                            return rect;
                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public View getCenterView() {
        // Null when no snapshot helper exists.
        if (watchSnaper == null) {
            return null;
        }
        return watchSnaper.getSnapView();
    }

    protected String getPkId() {
        // Yields "" when the PK manager or its info is missing, so callers get a non-null id.
        LinkPkManager linkPkManager = playView.linkPkManager;
        if (linkPkManager == null) {
            return "";
        }
        LinkPkGetPkInfoBean vsPkInfo = linkPkManager.getPkInfoBean();
        if (vsPkInfo == null) {
            return "";
        }
        return vsPkInfo.getPkid();
    }

    protected void updateBuffGiftState() {
        // A missing bean counts as not in PK, so buff gifts are shown.
        boolean isPk = liveStateBean != null && liveStateBean.isPK();
        if (buffGiftManager != null) {
            buffGiftManager.updateVisibility(!isPk);
        }
    }

    @Override
    public void bindLiveState(LiveStateBean liveStateBean) {
        super.bindLiveState(liveStateBean);
        // The author id falls back to "" when no anchor is bound; the debug toast below reports
        // that case.
        String authorId = "";
        if (anchorBean != null) {
            authorId = anchorBean.uid;
        }
        battleReportBoardManager.setAuthorId(authorId);
        if (liveStateBean != null) {
            // Re-registered on every bind, and again in updateLiveState, so a replaced bean still
            // reports PK changes to this class.
            liveStateBean.setPkStatusChangeListener(pkStatusListener);
        }
        if (anchorBean == null) {
            ToastUtils.showDebugToast(BaseApplication.getContext(), "mAuthorBean = null");
        }
    }

    @Override
    public void initPkGroups(View root) {
        super.initPkGroups(root);
        // Each group is taken from playView and given its listener only while the field is null,
        // so repeated calls do not re-register.
        if (linkViewsGroup == null) {
            linkViewsGroup = playView.linkViewsGroup;
            linkViewsGroup.setLinkViewsGroupListener(linkViewsListener);
            setPlayBottomMode(false);
        }
        if (pkViewsGroup == null) {
            pkViewsGroup = playView.pkViewsGroup;
            pkViewsGroup.setPkViewsListener(pkViewsListener);
        }
    }

    /**
     * This and the next three overrides return false until pkViewsGroup is set, then read the
     * started flag, stopped, pking and starting state of the PK group respectively.
     */
    @Override
    public boolean isPkMode() {
        if (pkViewsGroup == null) {
            return false;
        }
        return pkViewsGroup.isPkStartedFlag();
    }

    @Override
    public boolean isPlaybackPaused() {
        if (pkViewsGroup == null) {
            return false;
        }
        return pkViewsGroup.isPkStopped();
    }

    @Override
    public boolean isLinkMicEnabled() {
        if (pkViewsGroup == null) {
            return false;
        }
        return pkViewsGroup.isPking();
    }

    @Override
    public boolean isPrivateRoom() {
        if (pkViewsGroup == null) {
            return false;
        }
        return pkViewsGroup.isStartingPk();
    }

    @Override
    protected void bindRoomData(String newRoomId, LiveFeed newFeed, AuchorBean newAuthor) {
        // The base binding runs first, then the PK group gets the new anchor and link visibility
        // is recomputed; newAuthor and newFeed are dereferenced here.
        super.bindRoomData(newRoomId, newFeed, newAuthor);
        if (pkViewsGroup != null) {
            pkViewsGroup.setAnchor(newAuthor);
        }
        onRecordingStateChanged(newAuthor.charm_linked, buffEnabled, newFeed.allLink());
    }

    @Override
    public void onSyncData(MultiSyncData sync) {
        super.onSyncData(sync);
        // Only a live_info value that matches the current room is used. The link button is
        // recomputed before the bean's allowLink is updated; allow_link defaults to true when the
        // key is absent.
        SyncValue sv = sync.getValue("live_info");
        if (sv != null && sv.matchesLiveId(roomId)) {
            JSONObject syncObj = sv.getJson();
            if (syncObj != null) {
                if (anchorBean != null && liveFeed != null) {
                    onRecordingStateChanged(anchorBean.charm_linked, buffEnabled, liveFeed.allLink());
                }
                if (liveStateBean != null) {
                    liveStateBean.setAllowLink(syncObj.optBoolean("allow_link", true));
                }
            }
        }
    }

    @Override
    protected void onPlayStatus(int mPkType) {
        LogManager.getInstance().i("dy_layout", "play onH5SetPkType liveid=" + roomId + ", type=" + mPkType);
        // android 和 安卓h5传过来的状态需要根据type设置：0：非fullPk 1：fullPk
        boolean isMultiPk = mPkType == 1;
        if (liveStateBean != null) {
            liveStateBean.setMultiPk(isMultiPk);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.setPluginSound(isMultiPk);
        }
        if (giftView != null) {
            // Both link-gift options follow the multi-PK flag; an open panel is closed so it
            // reopens with the new state.
            giftView.setLinkGiftOptions(isMultiPk, isMultiPk);
            if (giftView.isShown()) {
                giftView.close(false);
            }
            // Multi-PK uses the full platform; outside multi-PK the skip-PK platform is set only
            // when no single PK is running, and during a single PK the platform is left unchanged.
            if (isMultiPk && liveStateBean != null) {
                giftView.setCurrentState(liveStateBean.getGiftPlatform());
            } else {
                if(liveStateBean != null && !isMultiPk && !liveStateBean.isPK()) {
                    giftView.setCurrentState(liveStateBean.getGiftPlatfromSkipPK());
                }
            }
        }

    }

    @Override
    protected void onVirtualReceive(PushVirtualReceiveNotify message) {
        // Only "user" notifications for the current room show the outfit dialog and log the event.
        if (TextUtils.equals(message.msgType, "user") && TextUtils.equals(message.liveId, roomId)) {
            showVirtualWearSuccess(message.title);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SuccessWearPopup");
        }
    }

    @Override
    protected void onSocketEvent(int platform, String method, JSONObject data) {
        LogManager.getInstance().i("LiveBase", "h5 onPresentGiftClick");
        // Socket events pass their method and data along, so H5-supplied PK info in the data can
        // pick the PK author list.
        dispatchGiftClick(platform, method, data);
    }

    @Override
    protected void onGiftMessage(ChatGift msg) {
        // When the gift names a supported player, that player's author bean from the current PK
        // info is copied onto the message in place; the message is left unchanged when no PK info
        // or no match exists.
        if (msg.mPkInfo != null && msg.mPkInfo.hasSupportPlayer()
                && playView != null && playView.linkPkManager != null) {
            LinkPkGetPkInfoBean pkGetInfo = playView.linkPkManager.getPkInfoBean();
            if (pkGetInfo != null) {
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean mCurSupportPlayer = pkGetInfo.getSupportPkinfoBean(msg.mPkInfo.getSupport_player());
                if (mCurSupportPlayer != null) {
                    msg.mPkInfo.getSupportPkinfoBean().setAuchorBean(mCurSupportPlayer.getAuchorBean());
                }
            }
        }
    }

    @Override
    protected void refreshLinkState() {
        if (liveFeed == null) {
            return;
        }
        // Needs a feed; the anchor is read without a check.
        onRecordingStateChanged(anchorBean.charm_linked, buffEnabled, liveFeed.allLink());
    }

    @Override
    public void onContentHidden(boolean hidden) {
        super.onContentHidden(hidden);
        // Link state is recomputed on every hide or show; PK views hear about visibility only
        // during PK, while the content-hidden flag always reaches the PK group.
        if (anchorBean != null && liveStateBean != null && liveFeed != null) {
            onRecordingStateChanged(anchorBean.charm_linked, buffEnabled, liveFeed.allLink());
        }
        if (liveStateBean != null && liveStateBean.isPK() && pkViewsGroup != null) {
            pkViewsGroup.onVisibilityChanged(!hidden);
        }
        if (pkViewsGroup != null) {
            pkViewsGroup.setContentHidden(hidden);
        }
    }

    @Override
    public void updateLiveState(LiveStateBean liveStateBean) {
        super.updateLiveState(liveStateBean);
        if (liveStateBean != null) {
            // Keeps the PK status listener on the updated bean as well.
            liveStateBean.setPkStatusChangeListener(pkStatusListener);
        }
    }

    @Override
    protected void clickLinkBtn() {
        // Only an explicit disallow on a bound bean blocks the request; without a bean the apply
        // flow continues.
        if (liveStateBean != null && !liveStateBean.getAllowLink()) {
            ToastUtils.showToast(AppEnvLite.getContext(), "主播暂不支持连麦申请", true);
            return;
        }
        // An H5 plugin with the "linkNativeBtn" feature takes over the click completely; otherwise
        // a "linkApply" event is sent, even if building its JSON failed partway.
        if (h5WatchGroup != null && h5WatchGroup.hasPluginFeature("linkNativeBtn")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", UserUtilsLite.getUid());
                obj.put("liveId", roomId);
                obj.put("isAuthor", false);
                h5WatchGroup.dispatchJsEvent("linkNativeBtn", JSBridgeUtil.buildResult(0, "", obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        LogManager.getInstance().i("LiveBase", "clickLinkBtn 没有注册H5：LINKNATIVEBTN");
        if (h5WatchGroup != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("liveId", roomId);
                obj.put("uid", UserUtilsLite.getUid());
                if (anchorBean != null) {
                    obj.put("authorId", anchorBean.getUid());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            h5WatchGroup.dispatchJsEvent("linkApply", JSBridgeUtil.buildResult(0, "", obj));
        }
    }

    @Override
    public void initLayout() {
        // Logged-out users are sent to login instead of the message popup.
        if (UserUtilsLite.hasToken()) {
            // A still-valid popup is reused by dismissing it; otherwise the old one is destroyed
            // and a new one is built for the current orientation flags.
            if (playView.messagePopupManager != null && !playView.messagePopupManager.isInvalid()) {
                playView.messagePopupManager.dismissPopup();
            } else {
                if (playView.messagePopupManager != null) {
                    playView.messagePopupManager.destroy();
                }
                playView.messagePopupManager = new MessagePopupManager(
                        playView.getWatchActivity(), 1,
                        liveStateBean.videoLand, liveStateBean.watchLand);
                playView.messagePopupManager.setOnShowListener(new MessagePopupManager.OnShowListener() {
                    @Override
                    public void onVisibilityChanged(boolean wasShown) {
                        // Orientation is locked while the popup shows and restored when it hides.
                        if (wasShown) {
                            playView.lockOrientation(liveStateBean.videoLand);
                        } else {
                            playView.restoreOrientation(liveStateBean.videoLand);
                        }
                    }
                });
                playView.messagePopupManager.setLivingRoomListener(new LivingRoomListener() {
                    @Override
                    public boolean canPlayAudio() {
                        // Audio playback in the popup is refused while linking, with a toast.
                        if (playBottomActionManager != null && playBottomActionManager.isLinking()) {
                            LivingLog.logDebug("canPlayAudio", "livepkbase----canPlayAudio===false");
                            ToastUtils.showResToast(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.aku);
                            return false;
                        }
                        return true;
                    }
                });
            }
            if (anchorBean != null) {
                playView.messagePopupManager.setAnchor(anchorBean);
            }
            // Shown for the current orientation, with private messages unblocked, the chat user
            // view hidden and running tips stopped.
            playView.messagePopupManager.show(liveStateBean.watchLand, null);
            playView.messagePopupManager.setPrivateMsgBlocked(false);
            playView.messagePopupManager.setChatUserVisible(false);
            if (playView.tipsTask != null) {
                playView.tipsTask.stopAllTips();
            }
        } else {
            playView.jumpLogin();
        }
        // The landscape event is logged whether or not the user was logged in.
        if (liveStateBean.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_message");
        }
    }

    /**
     * 显示Native 礼物面板
     */
    @Override
    public void showGiftPanel() {
        LogManager.getInstance().i("LiveBase", "native onPresentGiftClick");
        // Platform 1 is the default without a state bean, and multi-PK forces 17;
        // multi-PK is checked only when a state bean is bound.
        int platform = liveStateBean != null ? liveStateBean.getGiftPlatform() : 1;
        if (liveStateBean != null && liveStateBean.isMultiPk) {
            platform = 17;
        }
        dispatchGiftClick(platform, null, null);
    }

    private void dispatchGiftClick(int platform, String method, JSONObject data) {
        // Nothing happens without a room id, an anchor with a uid, or a gift view.
        if (TextUtils.isEmpty(roomId)
                || anchorBean == null
                || TextUtils.isEmpty(anchorBean.uid)
                || giftView == null
        )
            return;
        // 如果当前在pk
        if (liveStateBean.isPK()) {
            // During PK the author-list mode is off. Without a PK group, with the countdown
            // running or with no PK info, the plain anchor panel opens on the skip-PK platform.
            giftView.setAuthorListMode(false);
            if (pkViewsGroup == null
                    || pkViewsGroup.isCountDownRunning()
                    || pkViewsGroup.getPkInfo() == null) {
                giftView.setAuthor(anchorBean);
                giftView.setPlatform(liveStateBean.getGiftPlatfromSkipPK());
                giftView.show();
            } else {
                // A viewer who is a PK participant gets a toast; so does a room whose anchor is
                // not in the PK. Only when the anchor is a participant is the PK author list shown
                // on the requested platform.
                if (pkViewsGroup.isUidInPk(UserUtilsLite.getUid())) {
                    ToastUtils.showResToast(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.aud);
                } else if (!pkViewsGroup.isUidInPk(anchorBean.uid)) {
                    ToastUtils.showTextToast(AppEnvLite.getContext(), "PK中暂不支持给主持人送礼~");
                } else {
                    giftView.setPlatform(platform);
                    giftView.showPkAuthors(pkViewsGroup.getPkInfo(), pkAuthorListener);
                    LogManager.getInstance().i("H5ShowGift", "showNativePkGift");
                }
            }
        } else {
            // 如果data不包含pk相关Key, 则继续执行
            if (showH5PkGift(platform, data)) {
                LogManager.getInstance().i("H5ShowGift", "showPkGift");
                return;
            } else if (showMultiPkGift(platform, method, showGiftListByServer())) {
                LogManager.getInstance().i("H5ShowGift", "showMultiPkGift");
                return;
            } else {
                LogManager.getInstance().i("H5ShowGift", "showGift platform:" + platform);
                if (liveStateBean != null) {
                    liveStateBean.setMultiPk(false);
                    giftView.setRewardExtra(liveStateBean.rewardExtra);
                }
                giftView.setAuthorListMode(false);
                giftView.setAuthor(anchorBean);
                giftView.setPlatform(platform);
                giftView.show();
            }
        }
    }

    /**
     * Forwards multi-PK author cancel and selection to the H5 group, which handles the picker.
     */
    private MultipkAuthorSelectListener multipkAuthorListener = new MultipkAuthorSelectListener() {
        @Override
        public void onSelectCancel() {
            if (h5WatchGroup != null) {
                h5WatchGroup.hideUserSelect();
            }
        }

        @Override
        public void onAuthorSelected(AuchorBean author) {
            if (h5WatchGroup != null && author != null) {
                h5WatchGroup.selectUser(author.uid);
            }
        }
    };

    /**
     * Clearing the selection removes focus from the PK covers; selecting an author needs no extra
     * action here.
     */
    private PkAuthorSelectListener pkAuthorListener = new PkAuthorSelectListener() {
        @Override
        public void onSelectionCleared() {
            if (pkViewsGroup != null) {
                pkViewsGroup.clearCoverFocus();
            }
        }

        @Override
        public void onAuthorSelected(AuchorBean author) {
        }
    };

    private boolean showH5PkGift(int platform, JSONObject data) {
        // Returns true whenever data carries a "pkInfo" key, even when no panel opens, so the
        // caller stops there. Example: author_array uids X and Y while the anchor is Z returns
        // true without showing anything.
        if (data != null && data.has("pkInfo")) {
            String anchorId = anchorBean.getUid();
            LinkPkGetPkInfoBean pk = new LinkPkGetPkInfoBean();
            JSONObject pkInfo = data.optJSONObject("pkInfo");
            pk.setPkid(pkInfo.optString("pkId"));
            pk.setLiveid(pkInfo.optString("liveid"));
            pk.setSponsor(pkInfo.optString("sponsor"));
            pk.setTime_limit(pkInfo.optString("time_limit"));
            pk.setIs_official(pkInfo.optString("is_official"));
            pk.setBegin_time(pkInfo.optString("begin_time"));
            pk.setEnd_time(pkInfo.optString("end_time"));
            pk.setStatus(pkInfo.optInt("status"));
            pk.setNew_status(pkInfo.optInt("new_status"));
            pk.setWinner(pkInfo.optInt("winner"));
            LinkPkGetPkInfoBean.ContextBean context = new LinkPkGetPkInfoBean.ContextBean();
            List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> authors = new ArrayList<>();
            JSONArray array = data.optJSONArray("author_array");
            if (array != null) {
                boolean contain = false;
                for (int i = 0; i < array.length(); i++) {
                    // An entry that is not an object is still added as an empty bean, so the list
                    // keeps the array's length and order.
                    LinkPkGetPkInfoBean.ContextBean.PkinfoBean authorInfo = new LinkPkGetPkInfoBean.ContextBean.PkinfoBean();
                    JSONObject authorObj = array.optJSONObject(i);
                    if (authorObj != null) {
                        authorInfo.setUid(authorObj.optString("uid"));
                        if (TextUtils.equals(authorInfo.getUid(), anchorId)) {
                            contain = true;
                        }
                        authorInfo.setLiveid(authorObj.optString("live_id"));

                        // A user object that fails to parse is skipped after logging, leaving that
                        // entry without an author bean.
                        JSONObject userObj = authorObj.optJSONObject("user");
                        if (userObj != null) {
                            try {
                                AuchorBean authorBean =
                                        JSONUtils.fromJson(AuchorBean.class, userObj.toString());
                                authorInfo.setAuchorBean(authorBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    authors.add(authorInfo);
                }
                if (!contain) {
                    return true;
                }
                context.setPkinfo(authors);
                pk.setContext(context);
                if (liveStateBean != null) {
                    giftView.setLinkGiftOptions(liveStateBean.linkRoomGiftOpen, liveStateBean.isMultiPk);
                }
                giftView.setPlatform(platform);
                giftView.setFrom(227);

                giftView.showPkAuthors(pk, pkAuthorListener);
                return true;
            } else {
                LogManager.getInstance().i("showPkGift", "pkObj--author_array 为空");
                return true;
            }
        }
        return false;
    }

    /**
     * 多人PK礼物列表
     */
    private boolean showMultiPkGift(int platform, String socketUid, boolean showGiftListByServer) {
        // Callers pass the socket method string as socketUid; when it is non-empty, the member
        // whose uid equals it becomes preselected.
        if (liveStateBean != null) {
            LogManager.getInstance().i("dy_layout", "showMultiPkGift, type:" + platform + ", uid:" + socketUid + ", isMultiPK:" + liveStateBean.isMultiPk + " showLinkMember:" + showGiftListByServer);
        }
        if (showGiftListByServer && multiPkGroup != null) {
            MultiLinkBean linkBean = multiPkGroup.getMultiLinkBean();
            if (linkBean != null && linkBean.members != null && linkBean.members.size() > 0) {
                String selfUid = UserUtilsLite.getUid();
                List<AuchorBean> list = new ArrayList<>();
                boolean selectSocketUid = !TextUtils.isEmpty(socketUid);
                AuchorBean selectAuther = null;
                List<MultipkGiftAuthorViewManager.PKMember> pkids = new ArrayList<>();
                HashMap<String, Boolean> followMap = multiPkGroup.getFollowedMap();
                JSONObject giftObj = liveStateBean.linkMembers;
                // Members that are the current user, or that have no user object, are left out;
                // the others get feature level, position, gift info and follow state before being
                // listed.
                for (MemberBean bean : linkBean.members) {
                    if (!TextUtils.equals(selfUid, bean.uid)) {
                        AuchorBean author = bean.user;
                        if (author != null) {
                            author.feature_level = bean.getFeatureLevel();
                            author.pos = bean.pos;
                            applyGiftInfo(giftObj, author);
                            list.add(bean.user);
                            Boolean contains = followMap.get(bean.user.getUid());
                            if (contains != null) {
                                // followed is overwritten only when the follow map has an entry
                                // for that uid.
                                bean.user.followed = contains;
                            }
                            pkids.add(new MultipkGiftAuthorViewManager.PKMember(bean.uid, bean.live_id));
                            if (selectSocketUid) {
                                if (TextUtils.equals(socketUid, bean.uid)) {
                                    selectAuther = bean.user;
                                }
                            }
                        }
                    }
                }
                // Sorts the author list by pos, ascending; a pair with a null entry compares
                // equal. Example: pos 3, 1, 2 becomes 1, 2, 3. The PKMember list keeps member
                // order.
                Collections.sort(list, new Comparator<AuchorBean>() {
                    @Override
                    public int compare(AuchorBean o1, AuchorBean o2) {
                        if (o1 != null && o2 != null && o1.pos > o2.pos) {
                            return 1;
                        } else if (o1 != null && o2 != null && o1.pos < o2.pos) {
                            return -1;
                        }
                        return 0;
                    }
                });
                // An empty list, for example when only the viewer is a member, returns false so
                // the caller falls back to the plain panel.
                if (list.size() > 0) {
                    if (liveStateBean != null) {
                        giftView.setLinkGiftOptions(true, liveStateBean.isMultiPk);
                        giftView.setRewardExtra(liveStateBean.rewardExtra);
                    }
                    giftView.setPlatform(platform);
                    giftView.showMultiPkAuthors(selectAuther, new MultipkGiftAuthorData(multiPkGroup.getAuthorId(), list, pkids, -1), multipkAuthorListener);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean showGiftListByServer() {
        // The server list is used when the link-room gift option is open or the room is multi-PK;
        // a missing bean gives false.
        if (liveStateBean != null && (liveStateBean.linkRoomGiftOpen || liveStateBean.isMultiPk)) {
            return true;
        }
        return false;
    }

    private void showVirtualWearSuccess(String message) {
        // Shows a fixed title, the pushed text as subtitle and a single confirm button.
        VirtualGiveSuccessDialog dialog = new VirtualGiveSuccessDialog(playView.getWatchActivity());
        dialog.titleView.setText("主播成功换装");
        dialog.subtitleView.setText(message);
        dialog.rightButton.setVisibility(View.GONE);
        dialog.leftButton.setText("好的");
        dialog.show();
    }
}
