package com.bralefen.link;

import android.content.Context;

/**
 * The anchor's links together with linked PKs: the anchor side of the links (LinkAuchorManager)
 * for the live screen, which also holds the PK state. The PK views of a watcher hold none.
 */
public class LinkPkAuchorManager extends LinkAuchorManager {

    public LinkPkAuchorManager(Context context, String liveId) {
        super(context, liveId);
    }
}
