package com.bralefen.bossclub;

import java.util.List;

/**
 * Tells the boss club pages about a room's anchors: their uids, whether a uid is one of them, whether
 * that anchor is live, and the text shown for the anchor.
 */
public interface AnchorHelper {
    List<String> getAnchorUids();

    boolean isAnchor(String uid);

    boolean isAnchorLive(String uid);

    String getAnchorText(String uid);
}
