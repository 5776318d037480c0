package com.prinono.zego.lianmaipk.callback;

import com.bralefen.bean.AuchorBean;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;

import java.util.List;

/**
 * The room side of a link PK (the anchor's live screen or the viewer's PK group): the PK views and
 * the controller ask it for the link, the video covers and the PK state, and tell it when a round
 * starts or stops.
 */
public interface LianmaiPkManager {

    /** The link views of the room, as the PK controller drives them. */
    LinkController getLinkController();

    LianmaiPkVideoCoverManager getVideoCoverManager();

    /** The room's link manager, whose anchor and link count the PK bar reads. */
    LinkManager getLinkManager();

    /** This side is the anchor (not a viewer). */
    boolean isAnchor();

    /** A PK round runs now. */
    boolean isInPk();

    /** An invite to a PK is out and not answered yet. */
    boolean isPkInviting();

    /** A random PK match is being looked for. */
    boolean isPkMatching();

    void startPk();

    /** Starts the last PK again after it failed. */
    void retryPk();

    /** Starts the last PK again after the stream came back. */
    default void retry() {
        retryPk();
    }

    /** Sends a PK invite to the chosen anchors. */
    void startPkInvite(PKCompetitionInviteInfo info, List<AuchorBean> anchors);

    void onPkStarted();

    void onPkStopped();

    // What the anchor's live screen takes part in as well; a side that has no such part keeps
    // these defaults (notifications do nothing there).

    /** The anchor's screen: this side streams as a hard live. */
    default boolean isHardLive() {
        return false;
    }

    /** The side that watches (not the anchor). */
    default boolean isPlayerSide() {
        return !isAnchor();
    }

    /** The PK link (the round's video link) is on. */
    default boolean isPkLinking() {
        return false;
    }

    /** The room's link to the other anchors is connected. */
    default boolean isLinkConnected() {
        return false;
    }

    /** linkMode carries the mode bit 8. */
    default boolean hasLinkModeFlag(int linkMode) {
        return (linkMode & 8) == 8;
    }

    /** The anchor side's link manager; none on a side that only watches. */
    default LinkPkAuchorManager getLinkPkAuchorManager() {
        return null;
    }

    /** The live id the PK runs in, when this side knows it. */
    default String getPkLiveId() {
        return null;
    }

    /** Applies the PK state to the video covers again. */
    default void updateVideoCover() {
        LianmaiPkVideoCoverManager coverManager = getVideoCoverManager();
        if (coverManager != null) {
            coverManager.refresh();
        }
    }

    /** The bar's PK state (see LianmaiPkController.updateBarState). */
    default void setPkState(int state) {
    }

    /** Lets the PK gifts be sent or not. */
    default void setPkSendEnabled(boolean sendEnabled) {
    }

    /** The PK info changed. */
    default void onPkUpdated() {
    }

    /** The PK ends as settled (with punishment). */
    default void onPkEnded() {
    }

    /** The PK is closed before its end. */
    default void onClosePk() {
    }

    /** The PK background view shows this PK info. */
    default void onPkBgViewShown(LinkPkGetPkInfoBean info, LianmaiPkBgView bgView, boolean showVideoCover) {
    }

    /** The link to the other anchors is to stop. */
    default void onLinkStopped() {
    }

    /** A PK player's mini card is asked for. */
    default void onShowPlayerMiniCard(String uid) {
    }

    default void hideOperationView() {
    }

    /** The anchor asked to stop the live. */
    default void onRequestStopLive() {
    }

    /** Stopping the live was asked for by the server (type and reason as it sent them). */
    default void onStopLiveRequested(int type, String reason) {
    }

    /** The live started again after a break. */
    default void onRestartLiving() {
    }

    /** The link video views during a PK. */
    interface LinkController {

        void onPkStart();

        void onPkStop();

        /** Lays the link views out again (PK or normal layout). */
        void refreshLayout();

        /** Takes the PK marks off every view. */
        void clearPk();

        /** The cover over the video of the player with this uid, or null. */
        LianmaiPkVideoCoverController findByUid(String uid);
    }
}
