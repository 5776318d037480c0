package com.bralefen.feeds

/**
 * A linear feed row view that can report its state, so that the state survives recycling.
 */
interface FocusFeedUpdateInterface {
    fun getFeedState(): LinearFeedState?
}
