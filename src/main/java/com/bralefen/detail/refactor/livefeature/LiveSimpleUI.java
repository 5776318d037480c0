/*
 * Drives the views of the simple-UI layout, which LiveStateMatch picks when its simple-UI flag is
 * set, on top of LivePKBase. The hide-changed, screen-cleared and sync-data handlers share a few
 * private helpers. These hide the popularity animation and the user list, pause the fly manager
 * and re-enable the scroll controller. bindListeners pushes a fixed set of layout and orientation
 * flags into the sub-groups and then calls restoreViews, which also runs when sync data carries an
 * "h5_wan" entry. The inherited screenCleared flag decides whether un-hiding rebuilds buff gifts,
 * and it is passed on to the bottom action bar.
 */
package com.bralefen.detail.refactor.livefeature;

import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.live.LiveSimuView;
import com.prinono.zego.MultiSyncData;

public class LiveSimpleUI extends LivePKBase {
    /**
     * Scrolling is only ever switched on in this class, so a scroll reset just re-enables the
     * controller.
     */
    @Override
    protected void resetScroll() {
        enableScrollController();
    }

    @Override
    protected void onWorldRedPacket(WorldRedPacketItemBean worldRedPacketItemBean) {
    }

    /**
     * INVISIBLE keeps the view's layout space, so its neighbours do not shift as they would with
     * GONE. The field may be unset, hence the null check.
     */
    private void hideSimpleUiTop() {
        View viewGroup = this.popularityAnimView;
        if (viewGroup != null) {
            viewGroup.setVisibility(View.INVISIBLE);
        }
    }

    private void resetExtraViews() {
    }

    private void resetCenterViews() {
    }

    /**
     * Same treatment as the top view: the user list keeps its place in the layout but is not
     * drawn.
     */
    private void hideSimpleUiBottom() {
        ViewGroup viewGroup = this.userListView;
        if (viewGroup != null) {
            viewGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * playView itself is dereferenced without a check, so it must be set before any caller gets
     * here; only its controller may be null.
     */
    private void enableScrollController() {
        ScrollController scrollController = this.playView.scrollController;
        if (scrollController != null) {
            scrollController.setEnabled(true);
        }
    }

    /**
     * Only pauses the manager; the reference is kept.
     */
    private void dismissFlyManager() {
        FlyManager flyManager = this.flyManager;
        if (flyManager != null) {
            flyManager.onPause();
        }
    }

    private void hideTuhaoEnter() {
        TuhaoEnterView tuhaoEnterView = this.tuhaoEnterView;
        if (tuhaoEnterView != null) {
            tuhaoEnterView.resetForSize210();
        }
    }

    /**
     * Super runs first. On hide, buff gifts are switched off. On show, buff state is rebuilt and
     * the top and bottom views are hidden again, but only while the screen is not cleared; with a
     * cleared screen nothing beyond super runs.
     */
    @Override
    protected void onHideChanged(boolean hidden) {
        super.onHideChanged(hidden);
        if (hidden) {
            if (this.buffGiftManager != null) {
                this.buffGiftManager.updateVisibility(false);
            }
        } else if (!this.screenCleared) {
            updateBuffGiftState();
            hideSimpleUiTop();
            resetCenterViews();
            hideSimpleUiBottom();
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // The image view is shown only for a state bean whose videoLand is true. A missing bean is
        // treated like videoLand false and hides it.
        BaseStateBean baseStateBean = this.stateBean;
        if (baseStateBean != null) {
            if (baseStateBean.videoLand) {
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
        if (this.h5WatchGroup != null) {
            this.h5WatchGroup.onOrientationChanged(false, false);
        }
        ChipGiftAnimationContainer chipGiftAnimationContainer = this.chipGiftAnimationContainer;
        if (chipGiftAnimationContainer != null) {
            chipGiftAnimationContainer.clearAnimations();
        }
        dismissFlyManager();
        GiftGroup giftGroup = this.giftGroup;
        if (giftGroup != null) {
            // Big gifts are un-hidden before the group's layout is recomputed.
            giftGroup.setBigGiftHidden(false);
            this.giftGroup.updateLayout(false, false, false, true);
        }
        WatchNoticeGroup watchNoticeGroup = this.watchNoticeGroup;
        if (watchNoticeGroup != null) {
            watchNoticeGroup.setActiveNoticePaused(false);
        }
        LiveSimuView liveSimuView = this.liveSimuView;
        if (liveSimuView != null) {
            liveSimuView.applyOrientation(false);
        }
        EditInputView editInputView = this.editInputView;
        if (editInputView != null) {
            editInputView.updateInputMode(true);
        }
        RecorderGroup recorderGroup = this.recorderGroup;
        if (recorderGroup != null) {
            recorderGroup.updateLayout(false, false);
        }
        VoteSurface voteSurface = this.voteSurface;
        if (voteSurface != null) {
            voteSurface.showIdle(false);
        }
        GiftView giftView = this.giftView;
        if (giftView != null) {
            giftView.updateLayout(false, false);
        }
        // Not null-checked, unlike the other sub-groups, so playView must exist by the time
        // listeners are bound.
        this.playView.updateLayout(false, false);
        WatchSnaper watchSnaper = this.watchSnaper;
        if (watchSnaper != null) {
            watchSnaper.updateLayout(false, false);
        }
        WatchProfileGroup watchProfileGroup = this.watchProfileGroup;
        if (watchProfileGroup != null) {
            watchProfileGroup.onOrientationChanged(false);
        }
        // restoreViews sets visibility only after every layout call above has run. The fans
        // indicator and battle board below are then given null data and refreshed.
        restoreViews();
        // These two fields are used without null checks and must be initialised before
        // bindListeners is called.
        this.fansGroupTaskIndicator.setData(null);
        this.fansGroupTaskIndicator.update();
        this.battleReportBoardManager.setData(null);
        this.battleReportBoardManager.setVisible(true);
        this.battleReportBoardManager.update();
    }

    /**
     * Hides the bottom action bar and the red-packet group after the base reset; restoreViews is
     * the path that makes both visible again.
     */
    @Override
    public void resetProomLayout() {
        super.resetProomLayout();
        PlayBottomActionManager playBottomActionManager = this.playBottomActionManager;
        if (playBottomActionManager != null) {
            playBottomActionManager.setVisible(false);
        }
        RedPacketGroup redPacketGroup = this.redPacketGroup;
        if (redPacketGroup != null) {
            redPacketGroup.setVisible(false);
        }
    }

    @Override
    protected void dispatchNoticeChat(BaseChat baseChat) {
    }

    @Override
    public void bindLiveState(LiveStateBean liveStateBean) {
        super.bindLiveState(liveStateBean);
    }

    @Override
    public void initPkGroups(View view) {
        super.initPkGroups(view);
    }

    /**
     * Runs from bindListeners and from onSyncData. The action bar learns the current screenCleared
     * flag before anything else. The bar and the red-packet group are made visible last, after the
     * hide and scroll steps.
     */
    protected void restoreViews() {
        PlayBottomActionManager playBottomActionManager = this.playBottomActionManager;
        if (playBottomActionManager != null) {
            playBottomActionManager.setScreenCleared(this.screenCleared);
        }
        hideTuhaoEnter();
        dismissFlyManager();
        hideSimpleUiTop();
        resetCenterViews();
        hideSimpleUiBottom();
        resetExtraViews();
        enableScrollController();
        if (this.playBottomActionManager != null) {
            this.playBottomActionManager.setVisible(true);
        }
        RedPacketGroup redPacketGroup = this.redPacketGroup;
        if (redPacketGroup != null) {
            redPacketGroup.setVisible(true);
        }
    }

    @Override
    public void showAuthorCard() {
    }

    @Override
    public void onSyncData(MultiSyncData data) {
        // data is dereferenced without a check, so callers must pass non-null sync data.
        super.onSyncData(data);
        // An H5 game entry in the sync data requires the simple layout to be restored
        if (data.get("h5_wan") != null) {
            restoreViews();
        }
    }

    @Override
    public void updateLiveData(LiveStateBean stateBean) {
        super.updateLiveData(stateBean);
    }

    /**
     * The bottom bar takes the new value straight from the argument. Buff gifts then follow it:
     * hidden when cleared, rebuilt otherwise. The top and bottom views are hidden in both cases.
     */
    @Override
    public void setScreenCleared(boolean cleared) {
        super.setScreenCleared(cleared);
        PlayBottomActionManager playBottomActionManager = this.playBottomActionManager;
        if (playBottomActionManager != null) {
            playBottomActionManager.setScreenCleared(cleared);
        }
        if (cleared) {
            if (this.buffGiftManager != null) {
                this.buffGiftManager.updateVisibility(false);
            }
        } else {
            updateBuffGiftState();
        }
        hideSimpleUiTop();
        resetCenterViews();
        hideSimpleUiBottom();
    }
}
