package com.bralefen.views.live;

/**
 * The page hosting LiveTipsView: it decides whether tips may show now and hears when each of the
 * two tips shows, hides or is tapped.
 */
public interface OnLiveTipsListener {
    boolean canShowTips();

    void onTipsStart();

    void onFirstTipVisibilityChanged(boolean visible);

    void onSecondTipVisibilityChanged(boolean visible);

    void onFirstTipClick();

    void onSecondTipClick();
}
