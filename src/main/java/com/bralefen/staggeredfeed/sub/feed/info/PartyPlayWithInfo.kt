package com.bralefen.staggeredfeed.sub.feed.info

/**
 * The "play with" entries shown over the party category's feed (stored as JSON under
 * "party_play_with"): a left and a right button, each an icon and the page it opens.
 */
data class PartyPlayWithInfo(val left: Entry?, val right: Entry?) {
    data class Entry(val icon: String?, val url: String?)
}
