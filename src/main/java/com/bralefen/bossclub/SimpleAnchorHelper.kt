/*
 * Implements AnchorHelper with fixed answers: the anchor uid list is empty, no uid counts as an
 * anchor or as live, and anchor text is always an empty string.
 */
package com.bralefen.bossclub

object SimpleAnchorHelper: AnchorHelper {
    override fun getAnchorUids(): List<String> {
        return emptyList()
    }

    override fun isAnchor(uid: String): Boolean {
        return false
    }

    override fun isAnchorLive(uid: String): Boolean {
        return false
    }

    override fun getAnchorText(uid: String): String {
        return ""
    }
}
