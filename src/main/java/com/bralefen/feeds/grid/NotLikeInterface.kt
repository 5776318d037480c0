package com.bralefen.feeds.grid

/**
 * A feed holder that can show a "not interested" panel over its item; NotLikeTouchHandler closes
 * the open panels when the user touches elsewhere in the list.
 */
interface NotLikeInterface {

    /** Whether the panel is open now. */
    val isNotLikeShown: Boolean

    /** Closes the panel. */
    fun dismissNotLike()
}
