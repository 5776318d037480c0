package com.bralefen.proom.link;

import android.view.View;

/**
 * What the watch page asks of the party-room link without holding the room's link group: the
 * group attached to the activity of the proom layout answers; in an ordinary live there is none
 * and nothing is linked.
 */
public class ProomLinkCompat {
    private View proomLayout;

    public void attach(View proomLayout) {
        this.proomLayout = proomLayout;
    }

    private ProomLinkGroup group() {
        return proomLayout == null ? null : ProomLinkGroup.of(proomLayout.getContext());
    }

    public void onTargetFrame(byte[] data, int width, int height) {
        ProomLinkGroup group = group();
        if (group != null) {
            group.onFrameAvailable(data, width, height);
        }
    }

    public boolean isLinking() {
        ProomLinkGroup group = group();
        return group != null && group.isLinked();
    }

    public boolean isAudioMode() {
        ProomLinkGroup group = group();
        return group != null && group.isAudioMode();
    }

    /** True when leaving waits for the user to end the seat link first. */
    public boolean exitLink(boolean activityExit, String playTid) {
        ProomLinkGroup group = group();
        return group != null && group.exitLink(activityExit, playTid);
    }

    /** The close button (or a jump to playTid's room) is held back while linked. */
    public boolean interceptClose(boolean activityExit, String playTid) {
        return exitLink(activityExit, playTid);
    }

    public void resumeLink(boolean background) {
        ProomLinkGroup group = group();
        if (group != null) {
            group.resumeLink(background);
        }
    }

    public void pauseLink() {
        ProomLinkGroup group = group();
        if (group != null) {
            group.pauseLink();
        }
    }

    /** The room ended the link: it is left without asking the server. */
    public void clear() {
        ProomLinkGroup group = group();
        if (group != null) {
            group.leaveLink();
        }
    }

    public void reconnect(boolean force) {
        ProomLinkGroup group = group();
        if (group != null) {
            group.reconnect(force);
        }
    }
}
