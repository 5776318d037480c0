package com.bralefen.staggeredfeed

import android.content.Context

/**
 * What the app hands the staggered feed at start: the factory of the click listener every feed
 * page uses, and the action that opens the school page.
 */
object InjectHelper {

    var listenerFactory: StaggeredFeedListenerFactory? = null
        private set

    fun setStaggeredFeedListenerFactory(factory: StaggeredFeedListenerFactory) {
        listenerFactory = factory
    }

    fun setStartSchool(startSchool: (Context) -> Unit) {
        com.bralefen.staggeredfeed.sub.feed.InjectHelper.setStartSchoolAction(startSchool)
    }
}
