package com.bralefen.gift.view;

/**
 * Hears the gift banner's animation: the banner begins to show, it has hidden, and a big gift
 * animation is due (the banner may make room for it).
 */
public interface GiftBroadAnimAware {

    void onShowStart();

    void onHideEnd();

    void notifyBroadAnim();
}
