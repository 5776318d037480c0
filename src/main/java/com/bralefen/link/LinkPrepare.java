package com.bralefen.link;

import com.bralefen.bean.link.SlaveLink;

/**
 * The preparing step of one link: the link being prepared and its state (0 idle, 3 connected,
 * 4 preparing). The listener hears when the link becomes connected.
 */
public class LinkPrepare {
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_PREPARING = 4;

    public interface PrepareLinkLisener {
        void onPrepared();
    }

    protected int state = STATE_IDLE;
    protected SlaveLink prepareLink;
    protected String sn;
    protected boolean prepareEnabled = true;
    private PrepareLinkLisener prepareLinkListener;

    public void setPrepareLinkListener(PrepareLinkLisener listener) {
        this.prepareLinkListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        int old = this.state;
        this.state = state;
        if (state == STATE_CONNECTED && old != STATE_CONNECTED && prepareLinkListener != null) {
            prepareLinkListener.onPrepared();
        }
    }

    public SlaveLink getPrepareLink() {
        return prepareLink;
    }

    /** Starts preparing the link on the stream sn (ignored while preparing is switched off). */
    public void startPrepareLink(SlaveLink link, String sn) {
        if (!prepareEnabled || link == null) {
            return;
        }
        this.prepareLink = link;
        this.sn = sn;
        this.state = STATE_PREPARING;
    }

    /** Switching preparing (back) on ends the link being prepared. */
    public void setPrepareEnabled(boolean enabled) {
        this.prepareEnabled = enabled;
        if (enabled) {
            reset();
        }
    }

    /**
     * enable: preparing may run again; the link being prepared ends, and a connected one too when
     * cancelConnected.
     */
    public void setPrepareStatus(boolean enable, boolean cancelConnected) {
        this.prepareEnabled = enable;
        if (enable && (cancelConnected || state != STATE_CONNECTED)) {
            reset();
        }
    }

    public void reset() {
        state = STATE_IDLE;
        prepareLink = null;
        sn = null;
    }
}
