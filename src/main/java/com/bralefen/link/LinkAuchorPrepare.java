package com.bralefen.link;

import android.app.Activity;

/** The anchor's preparing step of a link in the anchor's live liveId. */
public class LinkAuchorPrepare extends LinkPrepare {
    private final Activity activity;
    private final String liveId;

    public LinkAuchorPrepare(Activity activity, String liveId) {
        this.activity = activity;
        this.liveId = liveId;
    }

}
