/*
 * Lets a PK views group read PK state from its host and report PK start, info, state changes,
 * results, end and reset. The default getMiniCardController builds a controller on top of these
 * callbacks. Its anchor card path calls dismissPk, and its link card path goes through the host's
 * link views group.
 */
package com.bralefen.detail.refactor.livefeature.link.pk;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public interface PKViewsListener {
    long getPkId();

    LinkViewsGroup getLinkViewsGroup();

    boolean isPkMode();

    void setPkVisible(boolean visible);

    boolean isPkPaused();

    boolean isPkFinished();

    void onPkStart();

    void onPkInfoReceived(LinkPkGetPkInfoBean bean);

    void onPkStateChanged(boolean tenSecondsLeft,boolean entering);

    void onPkResultShown(boolean entering, boolean finished);

    void onPkEnd();

    void dismissPk();

    void onPkReset();

    /**
     * Opens the mini profile cards of the PK's players: the anchor's as dismissPk shows it, a
     * link guest's through the link views.
     */
    default MiniCardController getMiniCardController() {
        // Each call returns a new controller. It reads getLinkViewsGroup when a link card is asked
        // for, not when the controller is built.
        return new MiniCardController() {
            @Override
            public void showAnchorCard() {
                dismissPk();
            }

            @Override
            public void showLinkCard(SlaveLink link) {
                LinkViewsGroup group = getLinkViewsGroup();
                // With no link views group at that moment, the link card request is dropped.
                if (group != null) {
                    group.showLinkUserCard(link);
                }
            }
        };
    }

    interface MiniCardController {
        void showAnchorCard();

        void showLinkCard(SlaveLink link);
    }
}
