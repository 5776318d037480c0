package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.live.layout.LiveLayoutManager;

/**
 * A landscape video watched in portrait: the video sits in its split-equal band across the screen
 * with the enlarge button on it, and the room's widgets keep their portrait places around it.
 */
public class LiveLandVideoPort extends LivePKBase {

    @Override
    public void bindListeners() {
        // The layout type comes first, so the base binding lays the video out as a band.
        this.playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
        super.bindListeners();
        if (this.imageView != null) {
            this.imageView.setVisibility(View.VISIBLE);
        }
        if (this.h5WatchGroup != null) {
            this.h5WatchGroup.onOrientationChanged(false, true);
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
            recorderGroup.onOrientationChanged(false, true);
        }
        if (voteSurface != null) {
            voteSurface.updateScreenWidth(false);
        }
        if (this.giftView != null) {
            this.giftView.updateLayout(false, true);
        }
        this.playView.updateLayout(false, true);
        if (watchSnaper != null) {
            watchSnaper.onOrientationChanged(false, true);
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
            flyManager.onStateChanged(false, true);
        }
    }

    @Override
    public void refreshLayout() {
        this.playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
        super.refreshLayout();
    }
}
