package com.bralefen.live;

/**
 * A view of the live room that other room events hide and show again: hideView/showView follow
 * the room state, restoreView puts back what the state allows, forceShowView shows it anyway.
 */
public interface LiveViewBlinker {

    void showView();

    void hideView();

    void restoreView();

    void forceShowView();
}
