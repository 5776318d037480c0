package com.bralefen.knightgroup.fragment.anchor

/**
 * Answer of syncing the anchor's knight group settings; also posted on the event bus so the group
 * list reloads.
 */
data class KnightAnchorSyncResult(val success: Boolean)
