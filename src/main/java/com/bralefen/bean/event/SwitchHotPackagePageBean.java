package com.bralefen.bean.event;

/**
 * Shows or hides the hot sticker page of the chat input.
 */
public class SwitchHotPackagePageBean {

    public boolean isShowHotPackagePage;
    public boolean show;

    public SwitchHotPackagePageBean(boolean show) {
        this.isShowHotPackagePage = show;
        this.show = show;
    }
}
