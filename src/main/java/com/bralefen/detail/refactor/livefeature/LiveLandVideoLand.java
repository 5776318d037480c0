package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.live.layout.LiveLayoutManager;

/**
 * A landscape video watched in landscape: the video fills the screen, the enlarge button goes,
 * notices, red packets and the guard pendant keep out of the way and the widgets take their
 * landscape places.
 */
public class LiveLandVideoLand extends LivePKBase {

    @Override
    public void bindListeners() {
        // The landscape screen's layout (as LinkWatchWrapper.relayoutLayout picks it after a turn):
        // the layout type comes first, so the base binding uses it.
        this.playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
        super.bindListeners();
        if (this.imageView != null) {
            this.imageView.setVisibility(View.GONE);
        }
        if (this.h5WatchGroup != null) {
            this.h5WatchGroup.onOrientationChanged(true, true);
        }
        if (giftGroup != null) {
            giftGroup.setBigGiftHidden(true);
            giftGroup.updateLayout(true, true, false, false);
        }
        if (watchNoticeGroup != null) {
            watchNoticeGroup.onOrientationChanged(true);
        }
        if (liveSimuView != null) {
            liveSimuView.applyOrientation(true);
        }
        if (this.editInputView != null) {
            this.editInputView.updateInputMode(false);
        }
        if (recorderGroup != null) {
            recorderGroup.onOrientationChanged(true, true);
        }
        if (voteSurface != null) {
            voteSurface.updateScreenWidth(true);
        }
        if (this.giftView != null) {
            this.giftView.updateLayout(true, true);
        }
        this.playView.updateLayout(true, true);
        if (watchSnaper != null) {
            watchSnaper.onOrientationChanged(true, true);
        }
        if (this.profileGroup != null) {
            this.profileGroup.onOrientationChanged(true);
        }
        if (redPacketGroup != null) {
            redPacketGroup.onOrientationChanged(true);
        }
        if (this.tuhaoEnterView != null) {
            this.tuhaoEnterView.resetForSize187();
        }
        if (flyManager != null) {
            flyManager.onStateChanged(false, true);
        }
        if (guardManager != null) {
            guardManager.dismiss();
        }
        if (buffGiftManager != null) {
            buffGiftManager.updateVisibility(false);
        }
    }

    @Override
    public void refreshLayout() {
        this.playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
        super.refreshLayout();
    }
}
