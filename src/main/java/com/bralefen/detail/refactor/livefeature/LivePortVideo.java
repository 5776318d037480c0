/*
 * Sets up the portrait video screen on top of LivePKBase. bindListeners and refreshLayout both set
 * the play view's layout type to PORTAL_DIFFERENT_SIZE before calling the superclass, and
 * bindListeners then passes false to each optional view group's orientation or layout update and
 * places the guard pendant below the top inset. setUiHidden and setScreenCleared keep the buff
 * gift, the subscript group and the bottom actions in step with buffEnabled and with the hidden
 * and cleared states.
 */
package com.bralefen.detail.refactor.livefeature;

import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.utils.DisplayUtils;

public class LivePortVideo extends LivePKBase {
    /**
     * Hiding always hides the buff gift; showing updates the buff gift and the subscript group
     * only when buffEnabled is false, and otherwise does nothing beyond the superclass.
     */
    @Override
    protected void setUiHidden(boolean hidden) {
        super.setUiHidden(hidden);
        if (hidden) {
            if (this.buffGiftManager != null) {
                this.buffGiftManager.updateVisibility(false);
            }
        } else if (!this.buffEnabled) {
            updateBuffGiftState();
            // The subscript group is left untouched while link mic is enabled.
            if (this.subscriptViewGroup != null && !isLinkMicEnabled()) {
                boolean controlHidden;
                // The subscript group is shown unless a play UI hide control exists and reports
                // hidden.
                if (this.playUiHideControl == null || !this.playUiHideControl.isHidden()) {
                    controlHidden = false;
                } else {
                    controlHidden = true;
                }
                this.subscriptViewGroup.setVisible(!controlHidden);
            }
        }
    }

    /**
     * The layout type is set before super.bindListeners so that it is already in place when the
     * superclass runs; each optional group is null-checked, but playView is not.
     */
    @Override
    public void bindListeners() {
        this.playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
        super.bindListeners();
        if (this.gradualLayout != null) {
            this.gradualLayout.applyNormalLayout();
        }
        if (this.imageView != null) {
            this.imageView.setVisibility(View.GONE);
        }
        if (this.h5WatchGroup != null) {
            this.h5WatchGroup.onOrientationChanged(false, false);
        }
        if (this.chipGiftAnimationContainer != null) {
            this.chipGiftAnimationContainer.clearAnimations();
        }
        if (giftGroup != null) {
            giftGroup.setBigGiftHidden(false);
            giftGroup.updateLayout(false, false, false, false);
        }
        if (watchNoticeGroup != null) {
            watchNoticeGroup.onOrientationChanged(false);
        }
        if (liveSimuView != null) {
            liveSimuView.applyOrientation(false);
        }
        if (this.editInputView != null) {
            this.editInputView.updateInputMode(true);
        }
        if (recorderGroup != null) {
            recorderGroup.onOrientationChanged(false, false);
        }
        if (voteSurface != null) {
            voteSurface.updateScreenWidth(false);
        }
        if (this.giftView != null) {
            this.giftView.updateLayout(false, false);
        }
        this.playView.updateLayout(false, false);
        if (watchSnaper != null) {
            watchSnaper.onOrientationChanged(false, false);
        }
        if (this.profileGroup != null) {
            this.profileGroup.onOrientationChanged(false);
        }
        if (redPacketGroup != null) {
            redPacketGroup.onOrientationChanged(false);
        }
        if (this.tuhaoEnterView != null) {
            this.tuhaoEnterView.resetForSize250();
        }
        if (flyManager != null) {
            flyManager.onStateChanged(false, false);
        }
        if (guardPendantView != null) {
            RelativeLayout.LayoutParams guardPendantLayoutParams = (RelativeLayout.LayoutParams) guardPendantView.getLayoutParams();
            // 10 and 12 are RelativeLayout.ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM; passing 0
            // removes the bottom rule so that the view is aligned to the top only.
            guardPendantLayoutParams.addRule(10);
            guardPendantLayoutParams.addRule(12, 0);
            // Keeps the left margin, and sets the top margin to 76dp plus the top inset, the right
            // margin to 5dp and the bottom margin to 0; at a density of 2.0 the top margin is
            // 152px plus the inset.
            guardPendantLayoutParams.setMargins(guardPendantLayoutParams.leftMargin, DisplayUtils.dpToPx(76.0f) + MarginWindowInsetsKt.getTopInset(), DisplayUtils.dpToPx(5.0f), 0);
            guardPendantView.setLayoutParams(guardPendantLayoutParams);
        }
    }

    /**
     * Sets the same layout type as bindListeners, again before the superclass work runs.
     */
    @Override
    public void refreshLayout() {
        this.playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
        super.refreshLayout();
    }

    /**
     * Once the player is ready, the bottom actions are rebuilt using the current buffEnabled
     * value.
     */
    @Override
    protected void onPlayerReady() {
        super.onPlayerReady();
        if (this.playBottomActionManager != null) {
            this.playBottomActionManager.refreshBottomLayoutWithAudio(this.buffEnabled);
        }
    }

    @Override
    public void bindLiveState(LiveStateBean state) {
        super.bindLiveState(state);
    }

    @Override
    public void initPkGroups(View root) {
        super.initPkGroups(root);
    }

    /**
     * The order is: superclass, bottom layout, then the buff gift, which is hidden while cleared
     * and updated otherwise.
     */
    @Override
    public void setScreenCleared(boolean cleared) {
        super.setScreenCleared(cleared);
        if (this.playBottomActionManager != null) {
            // Passes buffEnabled, as onPlayerReady does. Both call the
            // same bottom-layout refresh.
            this.playBottomActionManager.refreshBottomLayoutWithAudio(this.buffEnabled);
        }
        if (cleared) {
            if (this.buffGiftManager != null) {
                this.buffGiftManager.updateVisibility(false);
            }
        } else {
            updateBuffGiftState();
        }
        // The plugin's visibility follows buffEnabled alone, whether or not the screen is cleared.
        if (this.h5WatchGroup != null) {
            this.h5WatchGroup.setPluginVisible(this.buffEnabled);
        }
    }

    /**
     * bindLiveState, initPkGroups and updateLiveData add nothing to the superclass behaviour.
     */
    @Override
    public void updateLiveData(LiveStateBean state) {
        super.updateLiveData(state);
    }
}
