package com.prinono.zego.lianmaipk.callback;

import com.bralefen.bean.AuchorBean;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;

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

    /**
     * The room's link manager (a com.bralefen.link.LinkManager, whose anchor and link count the PK
     * bar reads); typed by the caller, as this interface sits below the link classes.
     */
    <T> T getLinkManager();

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

    /** Sends a PK invite to the chosen anchors. */
    void startPkInvite(PKCompetitionInviteInfo info, List<AuchorBean> anchors);

    void onPkStarted();

    void onPkStopped();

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
