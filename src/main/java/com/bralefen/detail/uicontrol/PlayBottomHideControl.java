package com.bralefen.detail.uicontrol;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Hide rules of the watch screen's bottom bar. In child mode every paid or interactive control
 * (gifts, fast gift, gift sequence, treasure box, link mic) is hidden; the full-screen and more
 * buttons always stay.
 */
public class PlayBottomHideControl {

    private boolean childMode() {
        return PreferenceManagerLite.isChildMode();
    }

    public boolean shouldHideFullBtn() {
        return false;
    }

    public boolean shouldHideMoreBtn() {
        return false;
    }

    public boolean shouldHideMicBtn() {
        return childMode();
    }

    public boolean shouldHideGiftArea() {
        return childMode();
    }

    public boolean shouldHideBottomPanel() {
        return childMode();
    }

    public boolean shouldHideTreasureBox() {
        return childMode();
    }

    public boolean shouldHideFastGift() {
        return childMode();
    }

    public boolean shouldHideGiftSequence() {
        return childMode();
    }
}
