package com.bralefen.bean.event;

/**
 * Shows or hides the play-with (companion) prompt.
 */
public class PlayWithEventBean {

    public boolean isShow;

    public PlayWithEventBean(boolean isShow) {
        this.isShow = isShow;
    }
}
