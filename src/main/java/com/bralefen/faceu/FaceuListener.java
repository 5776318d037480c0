package com.bralefen.faceu;

import com.bralefen.detail.gift.RenderGiftInfo;

/**
 * Draws the FaceU a FaceuController picks on a screen that has no camera effect widget (a watched
 * live, a chat): show it from its effect folder, or take it away.
 */
public interface FaceuListener {
    /**
     * @param effectPath the FaceU's effect folder
     * @param giftInfo   the gift that brought it, or null
     * @param isPlaying  whether a gift is playing it
     * @param transitionTime the fade-in time in ms
     */
    void showFaceU(String effectPath, RenderGiftInfo giftInfo, boolean isPlaying, int transitionTime);

    void dismissFaceU(boolean clearEffect);
}
